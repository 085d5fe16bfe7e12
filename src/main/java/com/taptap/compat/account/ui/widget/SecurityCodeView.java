/*
 * Shows a six-character security code as six text cells fed by one EditText. Each typed or pasted
 * chunk is moved out of the EditText into inputBuffer, capped at six characters, and echoed into
 * the cells. Reaching six characters fires InputCompleteListener.onComplete. A delete key press
 * goes to clearCode, which wipes the whole code rather than one character and then notifies
 * onClear. The count 6 is repeated in the array size and in the length checks, so these must
 * change together.
 */
package com.taptap.compat.account.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taptap.compat.account.ui.R;
import com.taptap.compat.account.ui.databinding.AccountViewSecurityCodeBinding;

public class SecurityCodeView extends FrameLayout {

    //存储已输入的字符
    private StringBuffer inputBuffer = new StringBuffer();

    //存储字符长度
    private int inputLength = 6;
    /**
     * A copy of inputBuffer as a String, refreshed after every append and clear; it is null until
     * the first input.
     */
    private String editContent;
    private TextView[] codeViews;

    private InputCompleteListener inputCompleteListener;
    private AccountViewSecurityCodeBinding binding;

    public String getEditContent() {
        return editContent;
    }
    public EditText getEditText() {
        return binding.codeInput;
    }

    public SecurityCodeView(@NonNull Context context) {
        this(context, null);
    }

    public SecurityCodeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecurityCodeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        binding = AccountViewSecurityCodeBinding.inflate(LayoutInflater.from(getContext()), this, true);
        codeViews = new TextView[6];
        codeViews[0] = binding.codeText1;
        codeViews[1] = binding.codeText2;
        codeViews[2] = binding.codeText3;
        codeViews[3] = binding.codeText4;
        codeViews[4] = binding.codeText5;
        codeViews[5] = binding.codeText6;
        // The EditText only captures keystrokes, and its text is emptied right after each change,
        // so its cursor stays hidden.
        binding.codeInput.setCursorVisible(false);
        addListeners();
        // Focus is requested through post, so it runs from the message queue after the constructor
        // has returned.
        this.post(new Runnable() {
            @Override
            public void run() {
                binding.codeInput.requestFocus();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void addListeners() {
        binding.codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The setText("") calls below re-enter this callback with empty text, and this
                // check turns that re-entry into a no-op.
                if (!editable.toString().equals("")) {
                    // When the buffer already holds six characters, the new text is thrown away.
                    if (inputBuffer.length() > 5) {
                        binding.codeInput.setText("");
                        return;
                    }
                    String textStr = editable.toString();
                    // Trims a chunk to the free slots. For example, with 4 characters stored and
                    // "1234" pasted, 4+4 > 6, so only "12" is kept.
                    if (!TextUtils.isEmpty(textStr) && textStr.length() + inputBuffer.length() > 6) {
                        textStr = textStr.subSequence(0, (6 - inputBuffer.length())).toString();
                    }
                    inputBuffer.append(textStr);
                    binding.codeInput.setText("");
                    // clearCode reads inputLength to decide whether a delete press wipes the code
                    // or only re-arms.
                    inputLength = inputBuffer.length();
                    editContent = inputBuffer.toString();

                    // onComplete fires before the cells below are redrawn, so a listener sees the
                    // full editContent while the sixth cell is still empty.
                    if (inputBuffer.length() == 6) {
                        if (inputCompleteListener != null) {
                            inputCompleteListener.onComplete();
                        }
                    }
                    // Only filled cells are rewritten. The newest one gets the inputed background
                    // and the earlier ones get the default; empty cells keep whatever background
                    // they had.
                    for (int i = 0; i < inputBuffer.length(); i++) {
                        codeViews[i].setText(String.valueOf(editContent.charAt(i)));
                        if (i == inputBuffer.length() - 1) {
                            codeViews[i].setBackgroundResource(R.drawable.security_code_bg_inputed);
                        } else {
                            codeViews[i].setBackgroundResource(R.drawable.security_code_bg_default);
                        }
                    }
                }
            }
        });
        binding.codeInput.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Any delete key-down clears the whole code and is consumed. Other keys pass on to
                // the EditText.
                if(keyCode == KeyEvent.KEYCODE_DEL
                        && event.getAction() == KeyEvent.ACTION_DOWN){
                    clearCode();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * When inputLength is 0, which holds right after a clear, this returns true without touching
     * the cells and resets inputLength to 6. Successive delete presses therefore alternate between
     * clearing the code and only re-arming. After a real clear it returns false.
     */
    public boolean clearCode() {
        if (inputLength == 0) {
            inputLength = 6;
            return true;
        }
        inputBuffer.delete(0, inputBuffer.length());
        editContent = inputBuffer.toString();

        for (int i = 0; i < codeViews.length; i++) {
            codeViews[i].setText("");
            codeViews[i].setBackgroundResource(R.drawable.security_code_bg_default);
        }
        inputLength = 0;
        if (inputCompleteListener != null) {
            inputCompleteListener.onClear(true);
        }
        return false;
    }

    /**
     * Puts the error background on all six cells; the next real clearCode restores the default.
     */
    public void showError() {
        for (TextView tv : codeViews) {
            tv.setBackgroundResource(R.drawable.security_code_bg_error);
        }
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public interface InputCompleteListener {
        void onComplete();

        void onClear(boolean showSoftInput);
    }
}
