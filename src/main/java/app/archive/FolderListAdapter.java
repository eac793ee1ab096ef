/*
 * Lists folder labels for the chooser in the platform's single-line row and sets a row bold when
 * the second entry of that label's info array equals currentParentId, and normal otherwise. A
 * label missing from the map shows as normal.
 */
package app.archive;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The folder chooser's rows: one label a folder, the folder that holds the entry now in bold.
 */
public class FolderListAdapter extends ArrayAdapter<String>
{
	public final Map<String, String[]> pathInfoById;
	public final String currentParentId;

	public FolderListAdapter(Context context, List<String> labels, Map<String, String[]> pathInfoById, String currentParentId) {
		super(context, android.R.layout.simple_list_item_1, labels);
		this.pathInfoById = pathInfoById;
		this.currentParentId = currentParentId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		String[] info = pathInfoById.get(getItem(position));
		// Objects.equals treats two nulls as equal, so a null info[1] matches a null
		// currentParentId.
		boolean current = info != null && Objects.equals(info[1], currentParentId);
		row.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		return row;
	}
}
