/*
 * A FrameLayout widget lets the user type either a matrix (numbers split by spaces and newlines)
 * or a single constant, saves the raw text in the default SharedPreferences under a key built from
 * its name, and exposes the aligned text as a Matrix. Each constructor sets name and type, then
 * runs initialize (which builds and nests the child views through createLayout and attaches the
 * listeners), then restoreValue, then adds containerLayout to the frame. restoreValue must come
 * after initialize because it writes into editTextInput. Each edit checks the characters, updates
 * the "rows x cols" badge and saves the text. Losing focus reformats the text with
 * Matrix.formatAlign and shows the alert icon and a toast when the input is rejected.
 */
package com.zenletia.matrix.matrix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenletia.matrix.GLOBALS;
import com.zenletia.matrix.matrix.util.Matrix;
import com.zenletia.matrix.R;

public class MatrixView extends FrameLayout {

    Context context;

    /**
     * Type codes. A type equal to TYPE_MATRIX gets the bracket borders, badge and multi-line
     * input. Any other value is built like a constant, except the alert margin, which takes the
     * dp5 offset only for exactly TYPE_CONST.
     */
    public static int TYPE_CONST = 1;
    public static int TYPE_MATRIX = 0;

    /**
     * Row holding matrixLayout, then the badge (matrix only), then the alert icon.
     */
    public LinearLayout linearLayout;
    /**
     * Row holding the left border, the input and the right border; the borders are added for
     * matrices only.
     */
    public LinearLayout matrixLayout;
    private EditText editTextInput;
    private ImageView imageViewAlert;
    private ImageView imageViewLeft;
    private ImageView imageViewRight;
    private TextView textViewBadge;
    private TextView textViewTitle;
    /**
     * Stacks the title above linearLayout and is the only child added to this frame.
     */
    public LinearLayout containerLayout;

    /**
     * Assigned in createLayout; showError reads it, so it must not run before createLayout.
     */
    private Resources res;
    /**
     * Used in the title, the preference key and the toast message.
     */
    private String name;

    public int type;
    SharedPreferences sharedPref;

    public MatrixView(Context context, int type, String name) {
        super(context);
        this.context = context;
        this.name = name;
        this.type = type;
        initialize();
        restoreValue();
        this.addView(containerLayout);
    }

    public MatrixView(Context context, String name) {
        super(context);
        this.context = context;
        this.name = name;
        this.type = TYPE_MATRIX;
        initialize();
        restoreValue();
        this.addView(containerLayout);
    }

    /**
     * Constructor used when inflating from XML.
     */
    public MatrixView(Context context, AttributeSet attributes) {
        super(context, attributes);
        this.type = TYPE_MATRIX;
        this.name = "";

        this.context = context;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributes, R.styleable.MatrixView, 0, 0);
        try {
            // index 0: name, index 1: type
            this.name = typedArray.getString(0);
            this.type = typedArray.getInt(1, TYPE_MATRIX);

        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            typedArray.recycle();
        }
        initialize();
        // In the layout editor preview, preferences are not read and the input stays empty.
        if (!isInEditMode()) {
            restoreValue();
        }
        this.addView(containerLayout);
    }
    /**
     * Later saves and restores use the key built from the new name, and the toast text uses it
     * too; textViewTitle keeps the text set in createLayout.
     */
    public void setName(String name) {
        this.name = name;
        invalidate();
        requestLayout();
    }
    public Matrix toMatrix() {
        // The Matrix is built from the formatAlign output of toString, not from the raw typed
        // text.
        return new Matrix(this.toString(), this.name);
    }
    /**
     * The key is the prefix plus the name, e.g. name "A" gives "matrix_value_A". apply writes in
     * the background without blocking.
     */
    private void saveValue(String repr) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putString(prefix_save_value_preference + name, repr)
                .apply();
    }
    private void restoreValue() {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is "" when nothing has been saved. The following setText fires the
        // TextWatcher, which validates, updates the badge and saves the same text back.
        String repr = sharedPref.getString(prefix_save_value_preference + name, "");
        this.editTextInput.setText(repr);
    }

    /**
     * Although declared below the constructors, this initializer runs before each constructor
     * body, so the prefix is set by the time restoreValue runs.
     */
    private String prefix_save_value_preference = "matrix_value_";

    private void initialize() {

        // Every view is created here first because createLayout configures and nests all of them.
        containerLayout = new LinearLayout(context);
        textViewTitle = new TextView(context);
        linearLayout = new LinearLayout(context);
        matrixLayout = new LinearLayout(context);
        imageViewAlert = new ImageView(context);
        imageViewLeft = new ImageView(context);
        editTextInput = new EditText(context);
        imageViewRight = new ImageView(context);
        textViewBadge = new TextView(context);

        createLayout();

        imageViewAlert.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the alert repeats the error toast.
                showError();
            }
        });

        editTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The matrix hint appears only while the box is empty and is put back when the
                // text is cleared.
                if (type == TYPE_MATRIX) {
                    if (s.toString().equals("")) {
                        editTextInput.setHint("1 2 3\n0 8 1\n2 7 5");
                    } else {
                        editTextInput.setHint("");
                    }
                }
                String input = s.toString();
                // The result is ignored here; the call only toggles the icon, and it may show a
                // toast on every keystroke while a bad character remains.
                validateCharacter(input);
                changeBadgeDimension(input);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                // Runs on every change, including setText from restoreValue and
                // reformatEditTextInput, so the stored value always follows the box.
                saveValue(editable.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }
        });

        editTextInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the custom keyboard even when the box already has focus, since a focus
                // change does not fire then.
                GLOBALS.showCustomKeyboard(view);
            }
        });
        editTextInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    GLOBALS.showCustomKeyboard(view);
                } else {
                    GLOBALS.hideCustomKeyboard();
                }
                if (!hasFocus) {
                    // Captured before reformatting, so validation checks what the user typed
                    // rather than the aligned text.
                    String input_string = editTextInput.getText().toString();
                    try {
                        // Reformatting can throw on input that cannot be aligned. That case shows
                        // the alert instead of dropping focus silently, and keeps it shown.
                        reformatEditTextInput();
                    }catch (Exception e) {
                        imageViewAlert.setVisibility(View.VISIBLE);
                        showError();
                        return;
                    }
                    // Reached only when reformatting succeeded.
                    boolean validate_character = validateCharacter(input_string);
                    if (!validate_character) imageViewAlert.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Can throw when formatAlign rejects the text; the focus listener catches this. setText
     * already triggers a save through the watcher, and this line saves the aligned text again.
     */
    public void reformatEditTextInput() {
        editTextInput.setText(Matrix.formatAlign(editTextInput.getText().toString()));
        saveValue(editTextInput.getText().toString());
    }

    public boolean isEmpty() {
        // Whitespace-only text such as " \n " counts as empty.
        return editTextInput.getText().toString().trim().equals("");
    }

    /**
     * Returns true and hides the icon for empty text, or for text made only of digits, '/', '.',
     * '-', spaces and newlines; for example "1 -2\n3/4 0.5" passes. Anything else, such as "1,2",
     * shows the icon and the toast and returns false.
     */
    private boolean validateCharacter(String input) {
        if (input.equals("") ||input.matches("\n+") || input.matches(" +")) {
            imageViewAlert.setVisibility(View.INVISIBLE);
            return true;
        }
        else {
            if (input.matches("[0-9/. \n-]+")) {
                imageViewAlert.setVisibility(View.INVISIBLE);
                return true;
            }
            else {
                imageViewAlert.setVisibility(View.VISIBLE);
                showError();
                return false;
            }
        }
    }

    private void changeBadgeDimension(String input) {
        try {
            // Any exception from parsing partial or malformed input clears the badge instead of
            // reaching the watcher.
            Matrix matrix = new Matrix(input);
            if (matrix.rows() > 0) {
                // For example, rows() 2 and cols() 3 shows "2 x 3"; zero rows leaves the badge
                // blank.
                textViewBadge.setText(matrix.rows() + " x " + matrix.cols());
            }
            else {
                textViewBadge.setText("");
            }
        }catch (Exception e) {
            textViewBadge.setText("");
        }
    }

    public LinearLayout getLayout() {
        return containerLayout;
    }

    private void showError() {
        // The message is the matrix_bad_character string formatted with this view's name.
        Toast.makeText(context, res.getString(R.string.matrix_bad_character, name), Toast.LENGTH_SHORT).show();
    }

    private EditText getEditTextInput() {
        return editTextInput;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Any exception from formatAlign reaches the caller, including toMatrix.
        return Matrix.formatAlign(getEditTextInput().getText().toString());
    }

    /**
     * Attached only below Lollipop, where setShowSoftInputOnFocus is unavailable. It hides the
     * system keyboard, and for the input box it takes focus, shows the custom keyboard and
     * forwards the touch so the cursor still moves. Returning true consumes the event.
     */
    private final View.OnTouchListener exitSoftKeyBoard = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            InputMethodManager manager = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (view.equals(editTextInput)) {
                editTextInput.requestFocus();
                GLOBALS.showCustomKeyboard(view);
                editTextInput.onTouchEvent(motionEvent);
            }
            return true;
        }
    };

    @SuppressLint("RtlHardcoded")
    private void createLayout() {

        res = context.getResources();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerLayout.setLayoutParams(layoutParams);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams textViewTitle_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewTitle.setLayoutParams(textViewTitle_params);
        if (type == TYPE_MATRIX) {
            // Matrices get a "label: name" title; constants show only the name.
            textViewTitle.setText(res.getString(R.string.matrix_name) + ": " + name);
        }
        else {
            textViewTitle.setText(name);
        }
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textViewTitle.setPadding(0,0,res.getDimensionPixelOffset(R.dimen.dp17),0);
        textViewTitle.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams linearLayout_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Raw pixel margins, unlike the dimension resources used elsewhere.
        linearLayout_params.leftMargin = 5;
        linearLayout_params.rightMargin = 10;
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(linearLayout_params);

        LinearLayout.LayoutParams matrixLayout_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        matrixLayout_params.setMargins(0,0,0,5);
        matrixLayout.setOrientation(LinearLayout.HORIZONTAL);
        matrixLayout.setLayoutParams(matrixLayout_params);

        LinearLayout.LayoutParams editTextInput_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        editTextInput_params.gravity = Gravity.CENTER;
        editTextInput_params.bottomMargin = res.getDimensionPixelOffset(R.dimen.dp3);
        editTextInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        editTextInput.setHintTextColor(res.getColor(R.color.hint_color));
        if (type == TYPE_MATRIX) {
            editTextInput.setPadding(res.getDimensionPixelOffset(R.dimen.dp5), res.getDimensionPixelOffset(R.dimen.dp1), res.getDimensionPixelOffset(R.dimen.dp2), res.getDimensionPixelOffset(R.dimen.dp10));
            editTextInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            // Limits what can be typed: matrices also accept spaces and newlines, while constants
            // accept only digits and "-./".
            editTextInput.setKeyListener(DigitsKeyListener.getInstance("0123456789-./\n "));
            editTextInput.setHint("1 2 3\n0 8 1\n2 7 5");
        }
        else {
            editTextInput.setPadding(res.getDimensionPixelOffset(R.dimen.dp5), res.getDimensionPixelOffset(R.dimen.dp10), res.getDimensionPixelOffset(R.dimen.dp5), res.getDimensionPixelOffset(R.dimen.dp10));
            editTextInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            editTextInput.setKeyListener(DigitsKeyListener.getInstance("0123456789-./"));
            editTextInput.setHint("1/2");
        }
        editTextInput.setLayoutParams(editTextInput_params);
        editTextInput.setTypeface(Typeface.MONOSPACE);
        editTextInput.requestFocus();
        editTextInput.setCursorVisible(true);
        editTextInput.setFocusable(true);
        editTextInput.setFocusableInTouchMode(true);
        // On API 21 and above, focus no longer opens the system keyboard, so only the custom
        // keyboard appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editTextInput.setShowSoftInputOnFocus(false);
        }
        else editTextInput.setOnTouchListener(exitSoftKeyBoard);

        // Shared by both border images: dp6 wide and matching the parent's height, so with FIT_XY
        // each bracket stretches to the input's height.
        LinearLayout.LayoutParams imageViewLeft_params = new LinearLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.dp6), LayoutParams.MATCH_PARENT);
        imageViewLeft_params.weight = 1;
        imageViewLeft_params.bottomMargin = res.getDimensionPixelOffset(R.dimen.dp3);
        imageViewLeft.setPadding(0,res.getDimensionPixelOffset(R.dimen.dp1),0,res.getDimensionPixelOffset(R.dimen.dp7));
        imageViewLeft.setImageResource(R.drawable.border_left_matrix);
        imageViewLeft.setLayoutParams(imageViewLeft_params);
        imageViewLeft.setScaleType(ImageView.ScaleType.FIT_XY);

        imageViewRight.setPadding(0,res.getDimensionPixelOffset(R.dimen.dp1),0,res.getDimensionPixelOffset(R.dimen.dp7));
        imageViewRight.setImageResource(R.drawable.border_right_matrix);
        imageViewRight.setLayoutParams(imageViewLeft_params);
        imageViewRight.setScaleType(ImageView.ScaleType.FIT_XY);

        LinearLayout.LayoutParams dimension_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dimension_params.weight = 1;
        dimension_params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // A negative left margin pulls the badge back over the right border.
        dimension_params.setMargins(-res.getDimensionPixelOffset(R.dimen.dp12),0,0,0);
        textViewBadge.setText("");
        textViewBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textViewBadge.setLayoutParams(dimension_params);

        LinearLayout.LayoutParams imageViewAlert_params = new LinearLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.dp17), res.getDimensionPixelSize(R.dimen.dp17));
        if (type == TYPE_CONST) {
            imageViewAlert_params.leftMargin = -res.getDimensionPixelOffset(R.dimen.dp5);
        }
        else imageViewAlert_params.leftMargin = -res.getDimensionPixelOffset(R.dimen.dp15);
        imageViewAlert.setImageResource(R.drawable.alert_icon);
        imageViewAlert.setLayoutParams(imageViewAlert_params);

        // The order of these addView calls sets the left-to-right order of the children.
        if (type == TYPE_MATRIX) {
            matrixLayout.addView(imageViewLeft);
        }
        matrixLayout.addView(editTextInput);
        if (type == TYPE_MATRIX) {
            matrixLayout.addView(imageViewRight);
        }

        linearLayout.addView(matrixLayout);
        if (type == TYPE_MATRIX) {
            linearLayout.addView(textViewBadge);
        }
        linearLayout.addView(imageViewAlert);
        containerLayout.addView(textViewTitle);
        containerLayout.addView(linearLayout);
        // The alert starts hidden; validateCharacter and the focus listener toggle it afterwards.
        imageViewAlert.setVisibility(View.INVISIBLE);
    }
}
