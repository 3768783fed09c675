/*
 * Adds no state; the model id is stored as the parent id, and equality by name matches only other
 * YearItem objects.
 */
package dvms.easygo.model;

/**
 * A car year suggestion row of a model.
 */
public class YearItem extends ModelItem {

	public YearItem(int id, int modelId, String name) {
		super(id, modelId, name);
	}
}
