/*
 * Holds an excess-time request payload with a version number and a Blocks JSON string. The string
 * is parsed once into ApiExcessTimeBlocks entries, and any parse exception gives an empty list.
 */
package crystal.mobile.wallet.timeattendance.beans.excesstime;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.web.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ApiRequestDataModel {
	public static final String $TYPE = "ExcessTimeRequestData";

	@SerializedName("Version")
	private int Version;

	public int getVersion() {
		return Version;
	}

	public void setVersion(int version) {
		Version = version;
	}
	@SerializedName("Blocks")
	private String Blocks;

	@NonDatabaseField
	private List<ApiExcessTimeBlocks> _BlockData;

	public List<ApiExcessTimeBlocks> getBlockData() {
		if(_BlockData == null) {
			try {
				_BlockData = (List<ApiExcessTimeBlocks>) new JsonParser().getObject(Blocks);
			} catch (Exception ex) {
				_BlockData = new ArrayList<>();
			}
		}
		return _BlockData;
	}
}
