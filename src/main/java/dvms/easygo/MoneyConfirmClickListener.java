package dvms.easygo;

import android.view.View;

class MoneyConfirmClickListener implements View.OnClickListener {
	final MoneyClickListener moneyListener;
	MoneyConfirmClickListener(MoneyClickListener listener) {
		this.moneyListener = listener;
	}

		@Override
		public void onClick(View v) {

		}
}
