/*
 * Main screen where the user types a message and picks color, size, speed and a sleep toggle, then
 * launches SignboardActivity to show it; a banner ad is also loaded. The last-used settings and a
 * ten-slot message history live in the default SharedPreferences, with history under the keys
 * TEXT0 to TEXT9. init copies the stored values into the widgets and attaches listeners, and runs
 * from both onCreate and onResume, so it runs twice at startup. The button and history taps both
 * go through exec, which stores the settings, moves the message to the top of the history, redraws
 * the list and starts the display.
 */
package jp.garvetec.signboard;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;

public class MainActivity extends Activity {

    private Resources res;
    private SharedPreferences sp;
    private BluetoothAdapter mBtAdapter;
    /**
     * Preference keys: the first marks that default history was seeded, and the rest hold the
     * settings last passed to exec.
     */
    private static final String JP_NEAP_SIGNBOARD_INIT_STATE = "JP_NEAP_SIGNBOARD_INIT_STATE";
    private static final String JP_NEAP_SIGNBOARD_MESSAGE = "JP_NEAP_SIGNBOARD_MESSAGE";
    private static final String JP_NEAP_SIGNBOARD_SPEED = "JP_NEAP_SIGNBOARD_SPEED";
    private static final String JP_NEAP_SIGNBOARD_COLOR = "JP_NEAP_SIGNBOARD_COLOR";
    private static final String JP_NEAP_SIGNBOARD_SIZE = "JP_NEAP_SIGNBOARD_SIZE";
    private static final String JP_NEAP_SIGNBOARD_SLEEP = "JP_NEAP_SIGNBOARD_SLEEP";
    private AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed on entry even though an EditText is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.main);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        res = getResources();

        // 初回起動時のみ、履歴の初期値を書き込む
        if (!sp.getBoolean(JP_NEAP_SIGNBOARD_INIT_STATE, false)) {
            // Only TEXT0 to TEXT2 are seeded; loadHistory reads TEXT3 to TEXT9 as empty strings
            // until messages fill them.
            sp.edit().putBoolean(JP_NEAP_SIGNBOARD_INIT_STATE, true).commit();
            sp.edit().putString("TEXT0", res.getString(R.string.default_history0)).commit();
            sp.edit().putString("TEXT1", res.getString(R.string.default_history1)).commit();
            sp.edit().putString("TEXT2", res.getString(R.string.default_history2)).commit();
        }

        init();
    }

    /**
     * Listeners、コンポーネント表示のセッティングなどを行う
     */
    private void init() {
        /*
            Listeners 等
         */
        ImageView btn1 = findViewById(R.id.button1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button1_OnClick();
            }
        });

        // SharedPrefsから、表示過程の項目を読み取り
        final String msg = sp.getString(JP_NEAP_SIGNBOARD_MESSAGE, res.getString(R.string.default_message));
        // The speed is stored as the raw SeekBar progress, so it is written back to the bar
        // unchanged.
        final int speed = sp.getInt(JP_NEAP_SIGNBOARD_SPEED, res.getInteger(R.integer.speed_default));
        final String defColor = sp.getString(JP_NEAP_SIGNBOARD_COLOR, res.getString(R.string.WHITE));
        final String defSize = sp.getString(JP_NEAP_SIGNBOARD_SIZE, res.getString(R.string.MEDIUM));

        // 写し出す
        EditText editText = findViewById(R.id.editText1);
        editText.setText(msg);
        SeekBar seekBar = findViewById(R.id.seekBar1);
        seekBar.setProgress(speed);

        // EditableList Color
        ArrayAdapter<CharSequence> colorAdapter = ArrayAdapter.createFromResource(this
                , R.array.color_array, android.R.layout.simple_spinner_item);
        colorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner colorSpinner = findViewById(R.id.spinner1);
        colorSpinner.setAdapter(colorAdapter);
        // Color and size are stored as the displayed item text rather than an index, so the
        // spinner position is found by matching that text in the adapter.
        colorSpinner.setSelection(colorAdapter.getPosition(defColor));

        // EditableList Size
        ArrayAdapter<CharSequence> sizeAdapter = ArrayAdapter.createFromResource(this
                , R.array.size_array, android.R.layout.simple_spinner_item);
        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner sizeSpinner = findViewById(R.id.spinner2);
        sizeSpinner.setAdapter(sizeAdapter);
        sizeSpinner.setSelection(sizeAdapter.getPosition(defSize));

        ToggleButton toggle = findViewById(R.id.toggleButton1);
        toggle.setTextOff("OFF");
        toggle.setTextOn("NoSleep");
        // A checked toggle is the NoSleep state; the saved boolean restores it.
        toggle.setChecked(sp.getBoolean(JP_NEAP_SIGNBOARD_SLEEP, false));

        setHistory();

        // ListViewにイベントを設定_setOnItemClickListener
        ListView listView = findViewById(R.id.listView1);

        // クリックすると最初から再生
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Replays a row with the current spinner, bar and toggle settings; exec also moves
                // it to the top of the history. Blank slots are listed too, and exec ignores them.
                exec((String) parent.getItemAtPosition(pos));
            }
        });

        // ロングクリックで削除
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                // The list position equals the TEXT slot index because setHistory always shows all
                // ten slots in order.
                deleteHistory(pos);
                setHistory();//再描画
                return true;
            }
        });
    }

    private void Button1_OnClick() {
        EditText editText = findViewById(R.id.editText1);
        String msg = editText.getText().toString();
        // An empty field falls back to the default message, so the button always launches
        // something.
        if (TextUtils.isEmpty(msg)) msg = res.getString(R.string.default_message);
        exec(msg);
    }

    private void setHistory() {

        String[] messages = loadHistory();
        // Every call builds a new adapter from storage, so the list reflects what was last
        // committed.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, messages);
        ListView listView = findViewById(R.id.listView1);
        listView.setAdapter(adapter);
    }

    private void saveHistory(String text) {

        // preferenceから残っている履歴メッセージ達を取り出してみて
        String[] arr = loadHistory();

        // 既に含まれている場合：
        if (Arrays.asList(arr).contains(text)) {

            // Move-to-front: with history [A, B, C, D, ...], saving C gives [C, A, B, D, ...];
            // entries after C keep their slots.
            String[] arr1 = new String[10];
            arr1[0] = text;
            int index = 1;
            for (int i = 0; i <= 9; i++) {
                // Entries are never null here because loadHistory defaults missing keys to an
                // empty string.
                if (arr[i].equals(text)) continue;
                arr1[index] = arr[i];
                index++;
            }
            // 最後に保存
            for (int i = 0; i <= 9; i++) {
                sp.edit().putString("TEXT" + i, arr1[i]).commit();
            }

        } else {
            // 1回フレーム伸ばして
            sp.edit().putString("TEXT" + 0, text).commit();
            // New text: each entry shifts down one slot and the old TEXT9 is dropped, so [A..J]
            // plus X becomes [X, A..I].
            for (int i = 1; i <= 9; i++) {
                sp.edit().putString("TEXT" + i, arr[i - 1]).commit();
            }
        }
    }

    private void deleteHistory(int row) {
        // 削除対象を空にする
        sp.edit().putString("TEXT" + row, "").commit();
        String[] arr = loadHistory();
        int pos = 0;
        String[] arr1 = new String[10];
        for (int i = 0; i <= 9; i++) {
            if (!arr[i].equals("")) {
                arr1[pos] = arr[i];
                pos++;
            }
        }
        // 最後に保存 ベタ書きだけど10個固定の方式の場合しょうがない
        for (int i = 0; i <= 9; i++) {
            // Unfilled tail slots of arr1 are null; putString with null removes the key, and
            // loadHistory then reads it back as empty.
            sp.edit().putString("TEXT" + i, arr1[i]).commit();
        }
    }

    private String[] loadHistory() {
        String[] arr = new String[10];

        // ベタ書きだけど10個固定の方式の場合しょうがない
        for (int i = 0; i <= 9; i++) {
            // Missing keys read as an empty string, which exec and deleteHistory treat as an
            // unused slot.
            arr[i] = sp.getString("TEXT" + i, "");
        }
        return arr;
    }

    private void exec(String msg) {

        // Blank history rows reach here from a list tap; returning stops them from being launched
        // or saved.
        if (msg.equals("")) return;

        // ただmsgを保存して→各設定値を収集し、Signboardに渡す
        Spinner spinner;
        String color;
        String size;

        spinner = findViewById(R.id.spinner1);
        color = (String) spinner.getSelectedItem();
        // getSelectedItem returns null when nothing is selected, and isEmpty treats that as empty,
        // so white is used.
        if (TextUtils.isEmpty(color)) {
            color = res.getString(R.string.WHITE);
        }

        spinner = findViewById(R.id.spinner2);
        size = (String) spinner.getSelectedItem();
        if (TextUtils.isEmpty(size)) {
            size = res.getString(R.string.MEDIUM);
        }

        SeekBar seekBar = findViewById(R.id.seekBar1);
        int speed = seekBar.getProgress();

        ToggleButton toggle = findViewById(R.id.toggleButton1);
        boolean sleep = toggle.isChecked();


        SharedPreferences.Editor editor = sp.edit();

        // SharedPrefsに保存
        editor.putString(JP_NEAP_SIGNBOARD_MESSAGE, msg);
        editor.putInt(JP_NEAP_SIGNBOARD_SPEED, speed);
        editor.putString(JP_NEAP_SIGNBOARD_COLOR, color);
        editor.putString(JP_NEAP_SIGNBOARD_SIZE, size);
        editor.putBoolean(JP_NEAP_SIGNBOARD_SLEEP, sleep);
        // Stored before launching so that init restores these same values when this screen
        // resumes.
        editor.commit();

        // 裏面作成・活性化を行う
        Intent intent = new Intent(this, SignboardActivity.class);

        // メッセージ
        intent.putExtra("MESSAGE", msg);

        // スピード
        intent.putExtra("SPEED", speed);

        // 色
        intent.putExtra("COLOR", color);

        // サイズ
        intent.putExtra("SIZE", size);

        // スリープモード
        intent.putExtra("SLEEP", sleep);

        // The history is updated and redrawn before the new activity starts, so the list is
        // already current on return.
        saveHistory(msg);
        setHistory();

        startActivity(intent);
    }

    @Override
    public void onResume() {
        //　コントロールをセッティングし直して、（主に設定値履歴の復元）
        init();
        // init rebuilds listeners and rereads storage each time, picking up settings and history
        // changed since the last visit.
        super.onResume();
    }
}
