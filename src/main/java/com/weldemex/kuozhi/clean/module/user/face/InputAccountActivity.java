/*
 * Collects the account for the face flow. The user types a username or picks one from a drop-down
 * of stored names. The button then asks InputAccountPresenter to check whether that account has a
 * registered face or, once the password row is showing, to register a face with the account and
 * password. The password row's visibility is what chooses between those two calls: it is hidden on
 * every username change, and setFaceRegistered shows it only for an account that is not
 * registered. The presenter reports back through the view methods, which open
 * ESFaceDetectActivity, post the user result, show loading or open the expired-code result screen.
 */
package com.weldemex.kuozhi.clean.module.user.face;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.bean.Session;
import com.weldemex.kuozhi.clean.data.UserData;
import com.weldemex.kuozhi.clean.module.base.ToolbarBaseActivity;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.model.bal.User;
import com.weldemex.kuozhi.v3.model.result.UserResult;
import com.weldemex.kuozhi.v3.view.dialog.LoadDialog;

import org.greenrobot.eventbus.EventBus;

import utils.AppUtils;

public class InputAccountActivity extends ToolbarBaseActivity<InputAccountContract.Presenter> implements InputAccountContract.View {

    private static final String FACE_LOGIN_TOKEN = "face_login_token";
    private static final String SCAN_HOST = "scan_host";
    @BindView(R.id.et_username)
    EditText etUsername;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.rl_password)
    RelativeLayout rlPassword;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.v_username_underline)
    View vUsernameUnderline;
    @BindView(R.id.iv_user_drop)
    ImageView ivUserDrop;
    /**
     * Tracks whether the drop-down is open. It must match the arrow icon, and the popup's dismiss
     * listener resets both.
     */
    private boolean isDropListShow;
    private boolean isFaceRegister;
    private PopupWindow mPopupWindow;

    private String mFaceLoginToken;
    private LoadDialog loadDialog;
    private String mScanHost;
    private UserResult mUserResult;

    /**
     * Only the host and token are carried, and either may be null. init reads them back under the
     * same keys and passes them on unchanged.
     */
    public static void launch(Context context, String scanHost, String token) {
        Intent intent = new Intent(context, InputAccountActivity.class);
        intent.putExtra(SCAN_HOST, scanHost);
        intent.putExtra(FACE_LOGIN_TOKEN, token);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_face_account_activity);
        setDividingLineVisible(View.GONE);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mFaceLoginToken = getIntent().getStringExtra(FACE_LOGIN_TOKEN);
        mScanHost = getIntent().getStringExtra(SCAN_HOST);
        UserData userData = new UserData(this, WeldemexApp.app.domain);
        // The presenter must exist before the popup, because the drop-down's names come from it.
        mPresenter = new InputAccountPresenter(this, userData, mFaceLoginToken, mScanHost);
        mPopupWindow = createPopWindow(mPresenter.getUsernameLists());

        // Watchers are attached before the username is prefilled below, so the prefill itself runs
        // mUserTextWatcher and enables the button when the name is non-empty.
        etUsername.addTextChangedListener(mUserTextWatcher);
        etPassword.addTextChangedListener(mPasswordWatcher);

        loadDialog = LoadDialog.create(this);
        loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPresenter.unsubscribe();
            }
        });

        // With no stored user the drop arrow is hidden. Otherwise the field is prefilled with that
        // user's nickname.
        User firstUser = userData.getFirstUser();
        if (firstUser == null) {
            ivUserDrop.setVisibility(View.GONE);
        } else {
            etUsername.setText(firstUser.nickname);
        }

        // When no user was stored, no watcher has run, so the button is disabled here. A name that
        // is only whitespace counts as empty.
        if (TextUtils.isEmpty(etUsername.getText().toString().trim())) {
            setLoginButtonEnabled(false);
        }
    }

    @OnClick(R.id.iv_user_drop)
    public void onDropListClick(View view) {
        if (isDropListShow) {
            ivUserDrop.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_18));
            isDropListShow = false;
            mPopupWindow.dismiss();
        } else {
            ivUserDrop.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_up_black_18));
            isDropListShow = true;
            // The list is anchored under the username underline view rather than under the text
            // field.
            mPopupWindow.showAsDropDown(vUsernameUnderline);
        }
    }

    @OnClick(R.id.btn_login)
    public void onNextClick(View view) {
        String accout = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        // An invisible password row means the account is unchecked or was found registered, so the
        // click checks registration. A visible row means the account needs registering with the
        // typed password. Both inputs are trimmed first.
        if (rlPassword.getVisibility() == View.INVISIBLE) {
            mPresenter.checkUserFaceRegistered(accout);
        } else {
            mPresenter.registerFace(accout, password);
        }
    }

    @Override
    public void setFaceRegistered(int faceRegistered) {
        // Only 1 counts as registered. Any other value, such as 0, shows the password row.
        isFaceRegister = faceRegistered == 1;
        showPasswordLayout(isFaceRegister);
    }

    @Override
    public void showFaceDetectActivity(Session session) {
        // The stored scan host and token are passed on with the session.
        ESFaceDetectActivity.launch(this, session, mScanHost, mFaceLoginToken);
    }

    @Override
    public void saveUser(UserResult userResult) {
        this.mUserResult = userResult;
        // Posted sticky with code 27, so a subscriber that registers later still receives the
        // result.
        EventBus.getDefault().postSticky(new MessageEvent<>(userResult, 27));
    }

    @Override
    public void showLoadingDialog(@StringRes int stringId) {
        if (loadDialog != null) {
            // Unlike the face screen, there is no check for 0, so stringId must name a real string
            // resource.
            loadDialog.setMessage(getString(stringId));
            loadDialog.show();
        }
    }

    @Override
    public void hideLoadingDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    @Override
    public void onQrcodeExpired() {
        // Opens the result screen with a null session. This screen is not finished, so it stays
        // beneath the result screen.
        DetectResultActivity.launch(this, null, mScanHost, mFaceLoginToken);
    }

    private void setLoginButtonEnabled(boolean isEnabled) {
        if (isEnabled) {
            btnLogin.setAlpha(1);
            btnLogin.setEnabled(true);
        } else {
            // The disabled state is shown at 60% opacity.
            btnLogin.setAlpha(0.6f);
            btnLogin.setEnabled(false);
        }
    }

    private void showPasswordLayout(boolean isFaceRegistered) {
        // The row is shown only for an unregistered account. Showing it clears any old password
        // and disables the button until one is typed.
        rlPassword.setVisibility(isFaceRegistered ? View.INVISIBLE : View.VISIBLE);
        if (rlPassword.getVisibility() == View.VISIBLE) {
            etPassword.setText("");
            setLoginButtonEnabled(false);
        }
    }

    private TextWatcher mUserTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any edit to the username, including a setText from code, hides the password row and
            // drops the registration result, so the next click rechecks the new name.
            rlPassword.setVisibility(View.INVISIBLE);
            isFaceRegister = false;
            if (etUsername.getText().toString().trim().length() > 0) {
                setLoginButtonEnabled(true);
            } else {
                setLoginButtonEnabled(false);
            }
        }
    };

    private TextWatcher mPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only reacts while the row is visible, so a password change while the row is hidden
            // leaves the button state alone.
            if (rlPassword.getVisibility() == View.VISIBLE) {
                if (etPassword.getText().toString().length() > 0) {
                    setLoginButtonEnabled(true);
                } else {
                    setLoginButtonEnabled(false);
                }
            }
        }
    };

    private PopupWindow createPopWindow(String[] usernameLists) {
        // The names are the array the presenter returned when init built this popup.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_autocomplete_drop_list, usernameLists);
        ListView listView = new ListView(mContext);
        // 去掉黑色分割线
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        // listview点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ivUserDrop.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_18));
                isDropListShow = false;
                // mUserTextWatcher repeats the row hiding and button enabling when setText runs
                // below. mPasswordWatcher ignores the password clearing that follows, because the
                // row is hidden by then.
                rlPassword.setVisibility(View.INVISIBLE);
                setLoginButtonEnabled(true);
                etUsername.setText(adapter.getItem(position));
                etPassword.setText("");
                mPopupWindow.dismiss();
            }
        });

        // The width is the screen width minus twice AppUtils.dp2px(15). If that returns 45 on a
        // 1080-pixel screen, the popup is 990 pixels wide.
        PopupWindow popupWindow = new PopupWindow(listView, getResources().getDisplayMetrics().widthPixels - AppUtils.dp2px(this, 15) * 2,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);// 点击外部可关闭
        popupWindow.setFocusable(true);// 获取焦点，否则无法点击
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_item_bg));
        // Every dismissal, including an outside touch, resets the arrow and isDropListShow, so
        // both stay matched with the popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivUserDrop.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_18));
                isDropListShow = false;
            }
        });
        return popupWindow;
    }
}
