package com.ixlevio.spoofcard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Lists the account's access numbers; the one tapped becomes the chosen one.
 */
public class AccessNumberPickerActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(AppController.singleton.translate("access_number_picker_title"));
		
		final JSONArray accessNumbers = AppController.singleton.accountManager.getAccessNumbers();
		ArrayList<String> items = new ArrayList<String>();
		for(int x=0; x<accessNumbers.length(); x++) {
			items.add(accessNumbers.optJSONObject(x).optString("name") + "\n" + accessNumbers.optJSONObject(x).optString("number"));
		}
		
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppController.singleton.accountManager.setAccessNumber(accessNumbers.optJSONObject(position).optString("number"));
				finish();
			}
			
		});
		setContentView(listView);
	}
}
