/*
 * Setup happens in three lifecycle steps, in this order. onCreate resolves the hosting
 * ActivityDriverReg and its AppData, opens the local database and starts VersionUpdateTask, which
 * later calls onComplete to load the make suggestions. onCreateView inflates the form and attaches
 * listeners that are each given this fragment, so they can reach its lists, setters and inputs.
 * onActivityCreated then reads the update flag and the driver from the activity and fills the
 * form. The photo path runs from PhotoClickListener through takePhoto to onActivityResult and
 * shares tempFile.
 */
package dvms.easygo.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import callback.Callback;
import dvms.easygo.ActivityDriverReg;
import dvms.easygo.R;
import dvms.easygo.crypto.EasyGoDao;
import dvms.easygo.model.AppData;
import dvms.easygo.model.Driver;
import dvms.easygo.model.ModelItem;
import dvms.easygo.model.YearItem;
import dvms.easygo.task.VersionUpdateTask;

import java.io.File;
import java.util.List;

/**
 * Page one of the driver registration: the driver's and the car's details, with make, model, year
 * and trim suggestions, and the photo. Its OK button stores the values on the activity and shows
 * page two.
 */
public class FragmentRegOne extends Fragment implements Callback {
	/**
	 * The request code that onActivityResult matches to tell the camera's result from other
	 * results.
	 */
	static final int REQUEST_PHOTO = 1;

	ActivityDriverReg activity;
	AppData appData;
	EasyGoDao database;
	Driver driver;
	/**
	 * Stays false until onActivityCreated copies the activity's update flag.
	 */
	boolean flagUpdate = false;

	/**
	 * Null until onComplete loads the makes from the database.
	 */
	List makes;
	List<ModelItem> models;
	List<YearItem> years;
	List trims;
	int makeId, modelId, yearId;
	/**
	 * Where the camera writes the photo; null means no photo. onActivityResult resets it to null
	 * when the camera wrote nothing.
	 */
	File tempFile;

	public EditText nameEdit, seatEdit, registryEdit, emailEdit, passEdit;
	public AutoCompleteTextView vehicleEdit, companyEdit, makeEdit, modelEdit, yearEdit, trimEdit;
	private ImageView photoView;

	/**
	 * The model, year and trim setters store the given list itself, without copying it.
	 */
	public void setModels(List models) {
		this.models = models;
	}

	public void setYears(List years) {
		this.years = years;
	}

	public void setTrims(List trims) {
		this.trims = trims;
	}

	public AutoCompleteTextView getModelInput() {
		return modelEdit;
	}

	public AutoCompleteTextView getYearInput() {
		return yearEdit;
	}

	public AutoCompleteTextView getTrimInput() {
		return trimEdit;
	}

	/** Asks the camera to write the photo into tempFile (PhotoClickListener has set it). */
	final void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// tempFile must be set before this call, because its Uri is where the camera writes the
		// image.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, REQUEST_PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whether a photo exists is judged by the file, not by resultCode, which is not read.
		if (requestCode == REQUEST_PHOTO && tempFile != null) {
			if (tempFile.exists()) {
				// Decodes the whole file into a bitmap for the avatar view.
				photoView.setImageBitmap(BitmapFactory.decodeFile(tempFile.getAbsolutePath()));
			} else {
				// No photo was taken, so none is sent.
				activity.setPhotoPath("");
				// With tempFile cleared, a repeated result skips this branch until a new file is
				// set.
				tempFile = null;
			}
		}
	}

	/** The make list has been refreshed from the server (VersionUpdateTask). */
	@Override
	public void onComplete() {
		makes = database.getMakes();
		// Until this runs, the make field has no adapter and shows no suggestions.
		makeEdit.setAdapter(new ArrayAdapter<Object>(activity, android.R.layout.simple_list_item_1, makes));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast only works when the host is an ActivityDriverReg; any other host throws
		// ClassCastException.
		activity = (ActivityDriverReg) getActivity();
		appData = (AppData) activity.getApplicationContext();
		database = new EasyGoDao(activity);
		// The task runs once for each onCreate, and its completion arrives later through
		// onComplete with this fragment as the callback.
		new VersionUpdateTask(activity, this).execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every view field is assigned here, so all of them are null before onCreateView has run.
		View views = inflater.inflate(R.layout.layout_fragment_one, container, false);
		photoView = (ImageView) views.findViewById(R.id.reg_one_img_avatar);
		photoView.setOnClickListener(new PhotoClickListener(this));
		nameEdit = (EditText) views.findViewById(R.id.reg_one_ed_name);
		// The filter array replaces any filters the layout set on the name field.
		nameEdit.setFilters(new InputFilter[] { new VietnameseTextFilter(this) });
		emailEdit = (EditText) views.findViewById(R.id.reg_one_ed_email);
		passEdit = (EditText) views.findViewById(R.id.reg_one_ed_pass);
		vehicleEdit = (AutoCompleteTextView) views.findViewById(R.id.reg_one_auto_vehicle);
		vehicleEdit.setAdapter(new ArrayAdapter<Object>(activity, android.R.layout.simple_list_item_1, database.getVehicleTypes()));
		seatEdit = (EditText) views.findViewById(R.id.reg_one_ed_seat);
		registryEdit = (EditText) views.findViewById(R.id.reg_one_ed_regnum);
		companyEdit = (AutoCompleteTextView) views.findViewById(R.id.reg_one_auto_company);
		companyEdit.setAdapter(new ArrayAdapter<Object>(activity, android.R.layout.simple_list_item_1, database.getCompanies()));
		makeEdit = (AutoCompleteTextView) views.findViewById(R.id.reg_one_auto_make);
		modelEdit = (AutoCompleteTextView) views.findViewById(R.id.reg_one_auto_model);
		// The model, year and trim fields each get a focus listener that holds this fragment; the
		// one on each field is named after the field before it.
		modelEdit.setOnFocusChangeListener(new MakeFocusListener(this));
		yearEdit = (AutoCompleteTextView) views.findViewById(R.id.reg_one_auto_year);
		yearEdit.setOnFocusChangeListener(new ModelIdFocusListener(this));
		trimEdit = (AutoCompleteTextView) views.findViewById(R.id.reg_one_auto_trim);
		trimEdit.setOnFocusChangeListener(new YearIdFocusListener(this));
		Button okButton = (Button) views.findViewById(R.id.reg_one_btn_ok);
		// The OK button hands the form to SubmitClickListener.
		okButton.setOnClickListener(new SubmitClickListener(this));
		return views;
	}

	/** The activity reads its extras after the layout made this fragment, so they are read here. */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		flagUpdate = activity.isUpdate();
		driver = activity.getDriverInfo();
		// In update mode the driver must be non-null, because every text field is filled from it.
		if (flagUpdate) {
			// An update keeps the stored password, so the form shows the saved details instead.
			passEdit.setVisibility(View.GONE);
			nameEdit.setText(driver.getName());
			vehicleEdit.setText(driver.getVehicle());
			registryEdit.setText(driver.getRegistryNumber());
			companyEdit.setText(driver.getCompany());
			emailEdit.setText(driver.getEmail());
			makeEdit.setText(driver.getMake());
			modelEdit.setText(driver.getModel());
			yearEdit.setText(driver.getYear());
			trimEdit.setText(driver.getTrim());
		}
	}
}
