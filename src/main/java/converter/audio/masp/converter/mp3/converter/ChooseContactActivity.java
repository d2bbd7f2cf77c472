/*
 * Assigns the audio file named by the intent's data as the custom ringtone of a contact the user
 * picks. onCreate queries all contacts' ids and display names sorted by name and binds them to the
 * list. A tap moves the adapter's shared cursor to the tapped row, writes the ringtone into that
 * contact's row, confirms with a toast and returns RESULT_OK to the caller.
 */
package converter.audio.masp.converter.mp3.converter;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import video.audio.masp.converter.R;
import video.audio.masp.converter.util.CursorUtils;

/**
 * Lists the contacts; the tapped one gets the intent's data (an audio file) as its ringtone, and
 * the activity finishes with RESULT_OK.
 */
public class ChooseContactActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_choose_contact);
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, ContactsContract.Contacts.DISPLAY_NAME);
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0);
        ListView listView = (ListView) findViewById(R.id.lvContacts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter's cursor is the one the list shows, so moving it to the tapped position
        // makes both the row id and the name read below refer to the tapped contact.
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, getIntent().getData().toString());
        // The selection argument is read from the cursor after moveToPosition, so that move must
        // come first or the wrong contact is updated.
        getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
                ContactsContract.Contacts._ID + "=?", new String[]{CursorUtils.getRowId(cursor)});
        String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
        Toast.makeText(this, "Ringtone assigned to " + name, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }
}
