/*
 * Builds the login form from the login_view layout and turns a button tap, or Enter in the
 * password field, into one requestLogin call on the owning LoginViewActivity. Both paths send the
 * same four values: login, password, the passcode only when passcodeRequired is true, and the
 * remember-me state. The constructor does not set loginView, so it has to be assigned before the
 * user can submit.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.BaseActivity;
import com.obmerex.mobile.activities.LoginViewActivity;

public final class LoginPanel extends BaseDialogView implements View.OnClickListener, View.OnKeyListener {

    public final EditText loginEdit;

    public final EditText passwordEdit;

    public final CheckBox rememberCheckBox;

    public final EditText passcodeEdit;

    public final TextView versionLabel;

    /**
     * While false, both submit paths pass null for the passcode whatever the field holds; setting
     * it true is what makes the passcode text be sent.
     */
    public boolean passcodeRequired = false;

    public LoginViewActivity loginView;

    public LoginPanel(BaseActivity baseActivity) {
        super(baseActivity);
        // The panel takes its parent's full width and the height of the inflated form.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutInflater layoutInflater = (LayoutInflater) baseActivity.getSystemService("layout_inflater");
        // Every findViewById below relies on login_view having been inflated into this panel;
        // without it the lookups return null and the first listener call throws.
        if (layoutInflater != null) {
            layoutInflater.inflate(R.layout.login_view, this);
        }
        ImageView loginImage = (ImageView) findViewById(R.id.login_img);
        this.loginEdit = (EditText) findViewById(R.id.login_edit);
        this.passwordEdit = (EditText) findViewById(R.id.password_edit);
        // Only the password field gets the key listener, so Enter in the login or passcode field
        // does not submit.
        this.passwordEdit.setOnKeyListener(this);
        this.passcodeEdit = (EditText) findViewById(R.id.passcode_edit);
        this.rememberCheckBox = (CheckBox) findViewById(R.id.remember_checkbox);
        this.versionLabel = (TextView) findViewById(R.id.version_label);
        ((Button) findViewById(R.id.login_button)).setOnClickListener(this);
        // Both credential fields start empty on each construction.
        this.loginEdit.setText("");
        this.passwordEdit.setText("");
        // The passcode field starts hidden and takes no space. With passcodeRequired false, no
        // passcode is sent.
        this.passcodeEdit.setVisibility(View.GONE);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LoginViewActivity loginViewActivity = this.loginView;
        loginViewActivity.requestLogin(this.loginEdit.getText().toString(), this.passwordEdit.getText().toString(), this.passcodeRequired ? this.passcodeEdit.getText().toString() : null, this.rememberCheckBox.isChecked());
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only the key-down of Enter acts, so each press submits once and key release is
        // ignored. The handler returns false, so the event still reaches default handling after
        // the keyboard is hidden.
        if (keyCode != KeyEvent.KEYCODE_ENTER || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        LoginViewActivity loginViewActivity = this.loginView;
        // Enter submits the same four values as the button, then the keyboard is hidden through
        // the password field's window token, the one field that has this listener.
        loginViewActivity.requestLogin(this.loginEdit.getText().toString(), this.passwordEdit.getText().toString(), this.passcodeRequired ? this.passcodeEdit.getText().toString() : null, this.rememberCheckBox.isChecked());
        ((InputMethodManager) this.context.getSystemService("input_method")).hideSoftInputFromWindow(this.passwordEdit.getWindowToken(), 0);
        return false;
    }
}
