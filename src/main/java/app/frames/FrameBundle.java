/*
 * Holds a bundle of frames with an id and a name, and converts it to and from JSON under the keys
 * "id", "name" and "frames". The frames list is read through the STACK_FRAMES list factory. equals
 * and hashCode compare the same three fields, so equal bundles hash alike.
 */
package app.frames;


import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import app.factory.ListFactory;
import app.json.JsonSerializable;

public final class FrameBundle implements JsonSerializable {

	public long id;

	public String name;

	public List frames;

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		// getLong throws a JSONException when "id" is missing. A missing "name" becomes null
		// instead.
		id = json.getLong("id");
		name = json.optString("name", null);
		frames = JsonSerializable.readList(json, "frames", ListFactory.STACK_FRAMES);
	}

	@Override
	public void toJson(JSONStringer stringer) throws JSONException {
		JsonSerializable.writeValue(stringer, "id", id);
		JsonSerializable.writeValue(stringer, "name", name);
		JsonSerializable.writeList(stringer, "frames", frames);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (o == null || getClass() != o.getClass())
			return false;

		FrameBundle item = (FrameBundle) o;
		if (id != item.id)
			return false;
		if (name != null ? !name.equals(item.name) : item.name != null)
			return false;
		return frames != null ? frames.equals(item.frames) : item.frames == null;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XOR-ing its high half into its low half. For example,
		// id (1L<<32)|5 gives 5 ^ 1 = 4.
		int result = (int) (id ^ (id >>> 32));
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (frames != null ? frames.hashCode() : 0);
		return result;
	}

}
