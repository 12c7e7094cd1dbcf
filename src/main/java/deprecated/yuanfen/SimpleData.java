/*
 * Declares an ORMLite table whose only column is a generated integer id, with the no-argument
 * constructor ORMLite needs.
 */
package deprecated.yuanfen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 早期版本的示例表，只在数据库升级时被删除（AppDatabaseHelper.onUpgrade）。
 */
@DatabaseTable
public class SimpleData {

	@DatabaseField(generatedId = true)
	private int id;

	SimpleData() {
		// ORMLite 需要无参构造
	}
}
