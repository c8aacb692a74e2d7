package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * The state context editor: one row per parameter of the state (a list for a parameter with
 * options, a check box for a yes/no one, else a text field, numeric for a number), the invert
 * box, and a live description. Done checks the values against the state's specs (numbers within
 * their range, required texts present) and gives the state back as EXTRA_CONTEXT.
 */
public class StateEdit extends Activity implements View.OnClickListener {
    /** A new state's code (int). */
    public static final String EXTRA_CODE = "code";
    /** The context being edited, and the result: its packed form as a Bundle. */
    public static final String EXTRA_CONTEXT = "ctx";

    TaskerContext context;
    ArgSource args;
    ActionBase spec;
    /** Live sensor readings shown under the rows; [0] is the magnetic field of state 106. */
    TextView[] sensorTexts;

    private View[] inputs;
    private TextView description;
    private CheckBox invertBox;
    private SensorManager sensorManager;
    private MagnetSensorListener magnetListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyThemeToActivity(this);
        setContentView(R.layout.stateedit);
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        loadContext(extras);
        ((TextView) findViewById(R.id.title)).setText(ResourceUtils.getString(getResources(), spec.getNameId()));
        description = (TextView) findViewById(R.id.description);
        invertBox = (CheckBox) findViewById(R.id.checkbox_invert);
        invertBox.setChecked(context.isPinned());
        invertBox.setVisibility(TaskerContext.isStateType(context.getType()) ? View.VISIBLE : View.GONE);
        findViewById(R.id.button_done).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        buildRows((LinearLayout) findViewById(R.id.arg_rows));
        updateState();
    }

    /**
     * Reads the context from the extras: a packed one to edit, else a new one of EXTRA_CODE.
     */
    void loadContext(Bundle extras) {
        TaskState state = extras.containsKey(EXTRA_CONTEXT)
                ? new TaskState(new ActionDataReader(extras.getBundle(EXTRA_CONTEXT)))
                : new TaskState(extras.getInt(EXTRA_CODE));
        context = state;
        args = state;
        spec = TaskerStates.getState(state.getCode());
    }

    /**
     * The option labels of a parameter, null when it takes a free value.
     */
    String[] getOptions(int arg) {
        return TaskerStates.getOptionNames(getResources(), ((TaskState) context).getCode(), arg);
    }

    private void buildRows(LinearLayout rows) {
        Resources res = getResources();
        int n = args.getArgCount();
        inputs = new View[n];
        sensorTexts = new TextView[n];
        for (int i = 0; i < n; i++) {
            TextView label = new TextView(this);
            label.setText(ResourceUtils.getString(res, spec.getArgNameId(i)));
            rows.addView(label);
            String[] options = getOptions(i);
            switch (args.getArgType(i)) {
                case 0:
                    if (options != null) {
                        Spinner spinner = new Spinner(this);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                                android.R.layout.simple_spinner_item, options);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                        int sel = args.getIntArg(i).getValue();
                        if (sel >= 0 && sel < options.length)
                            spinner.setSelection(sel, false);
                        spinner.setOnItemSelectedListener(new StateEditItemSelectListener(this));
                        inputs[i] = spinner;
                    } else {
                        EditText edit = new EditText(this);
                        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        edit.setText(args.getIntArg(i).getText());
                        inputs[i] = edit;
                    }
                    break;
                case 3: {
                    CheckBox box = new CheckBox(this);
                    box.setChecked(((BoolArg) argAt(i)).getValue());
                    inputs[i] = box;
                    break;
                }
                case 1: {
                    EditText edit = new EditText(this);
                    edit.setText(args.getStringArg(i).getValue());
                    inputs[i] = edit;
                    break;
                }
                default:
                    // bundles and images come from plugins, which edit them themselves
                    break;
            }
            if (inputs[i] != null)
                rows.addView(inputs[i]);
            sensorTexts[i] = new TextView(this);
            rows.addView(sensorTexts[i]);
        }
    }

    /**
     * Takes the lists' and check boxes' values into the context and shows its description.
     */
    void updateState() {
        for (int i = 0; i < inputs.length; i++) {
            if (inputs[i] instanceof Spinner)
                args.getIntArg(i).setValue(((Spinner) inputs[i]).getSelectedItemPosition());
            else if (inputs[i] instanceof CheckBox)
                ((BoolArg) argAt(i)).setValue(((CheckBox) inputs[i]).isChecked());
        }
        description.setText(context.getLabel(getResources()));
    }

    private ActionArg argAt(int i) {
        return context instanceof TaskState ? ((TaskState) context).getTaskArg(i)
                : ((EventContext) context).getTaskArg(i);
    }

    /**
     * Takes every row into the context; false (after an error toast) when a number is not one or
     * lies outside its spec's range, or a required text is empty.
     */
    boolean collect() {
        updateState();
        for (int i = 0; i < inputs.length; i++) {
            if (!(inputs[i] instanceof EditText))
                continue;
            String text = TaskerUtils.getTrimmedText((EditText) inputs[i]);
            String argSpec = spec.getArgSpec(i);
            if (args.getArgType(i) == 0) {
                int value;
                try {
                    value = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    TaskerUtils.showErrorRes(this, R.string.error_state_value_number,
                            ResourceUtils.getString(getResources(), spec.getArgNameId(i)));
                    return false;
                }
                if (value < ValueUtil.getMin(argSpec) || value > ValueUtil.getMax(argSpec)) {
                    TaskerUtils.showErrorRes(this, R.string.error_state_value_range,
                            ResourceUtils.getString(getResources(), spec.getArgNameId(i)),
                            ValueUtil.getMin(argSpec), ValueUtil.getMax(argSpec));
                    return false;
                }
                args.getIntArg(i).setValue(value);
            } else {
                if (text.length() == 0 && ValueUtil.isRequired(argSpec)) {
                    TaskerUtils.showErrorRes(this, R.string.error_state_value_missing,
                            ResourceUtils.getString(getResources(), spec.getArgNameId(i)));
                    return false;
                }
                args.setArgString(i, text);
            }
        }
        context.setPinned(invertBox.isChecked());
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_done) {
            if (!collect())
                return;
            Bundle packed = ((TabFactory) context).createTab(0).toBundle();
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_CONTEXT, packed));
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * While state 106 (magnetic field) is edited, the field's strength shows under its first row.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (context instanceof TaskState && ((TaskState) context).getCode() == 106) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (sensor != null) {
                magnetListener = new MagnetSensorListener(this);
                sensorManager.registerListener(magnetListener, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (magnetListener != null) {
            sensorManager.unregisterListener(magnetListener);
            magnetListener = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        updateState();
        for (int i = 0; i < inputs.length; i++) {
            if (!(inputs[i] instanceof EditText))
                continue;
            String text = TaskerUtils.getTrimmedText((EditText) inputs[i]);
            if (args.getArgType(i) != 0) {
                args.setArgString(i, text);
            } else {
                try {
                    args.getIntArg(i).setValue(Integer.parseInt(text));
                } catch (NumberFormatException e) {
                    // not a number yet: the last valid value stays
                }
            }
        }
        outState.putBundle(EXTRA_CONTEXT, ((TabFactory) context).createTab(0).toBundle());
    }
}
