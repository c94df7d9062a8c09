package com.lanratix.android.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.android.executor.ExecutorManager;
import com.lanratix.android.widget.MSignInButton;
import com.lanratix.ss.lite.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import com.bumptech.glide.Glide;
import lib.base.ui.fragment.BaseFragment;
import app.settings.Settings2;
import lib.core.base.model.Subscription;
import app.remote.ConfigClient;

import static app.settings.StringDecoder.decode;

public class LoginFragment extends BaseFragment {

    private static final int RC_SIGN_IN = 426;

    static {
        decode("Kw4LCBY/HgAFX1VfTQ==");
    }

    private ImageView photoView;
    private TextView nameView;
    private MSignInButton signInButton;
    private GoogleSignInClient signInClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() == null) {
            return;
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(decode("VFFeWE9NWlNaAAgBFFlbBRIHWAMKChoCVQoFQElSUAAIAwQECAhUCFFZUV0AH1dBFxJCBhcWCw0HR0NUS1JZXxMEAhVWGgMM"))
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(getContext(), gso);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        signInButton = view.findViewById(R.id.btn_sign);
        signInButton.setOnClickListener(v -> {
            if (signInButton.getSignInButton().getText().toString().equalsIgnoreCase(getString(R.string.logout))) {
                signOut();
            }
            else
                startSignIn();
        });
        photoView = view.findViewById(R.id.iv_photo);
        nameView = view.findViewById(R.id.tv_name);
        // last signed-in account
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
        // update ui
        if (account != null) {
            try {
                Subscription subscription = Settings2.getInstance().getSubscription();
                if (subscription != null) {
                    subscription.setAccount(account);
                } else {
                    subscription = new Subscription(account);
                }
                if (!account.isExpired()) {

                    Settings2.getInstance().saveSubscription(subscription);

                    // Signed in successfully, show authenticated UI.
                    if (!TextUtils.isEmpty(subscription.getPhotoUrl())) {
                        Glide.with(getContext()).load(subscription.getPhotoUrl()).into(photoView);
                    }
                    nameView.setText(subscription.getDisplayName());
                    signInButton.getSignInButton().setText(R.string.logout);
                } else {
                    Settings2.getInstance().setRemoteDns(null);
                    Settings2.getInstance().saveSubscription(null);

                    signInButton.getSignInButton().setText(R.string.login);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startSignIn() {
        Intent signInIntent = signInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void signOut() {
        Activity activity = getActivity();
        if (activity != null) {
            signInClient.signOut().addOnCompleteListener(activity, task -> {
                Settings2.getInstance().setRemoteDns("");
                Settings2.getInstance().saveSubscription(null);

                Intent rIntent = new Intent();
                activity.setResult(Activity.RESULT_OK,rIntent);
                activity.finish();
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(com.google.android.gms.common.api.ApiException.class);
            // Signed in successfully.
            if (account != null) {
                Activity activity = getActivity();
                // get server for sign in account
                ExecutorManager.getInstance().getExecutor().background().execute(() -> {
                    Subscription subscription = new Subscription(account);
                    String remoteDns = ConfigClient.getInstance().fetchToken(Settings2.getInstance().getDefaultDnsServers(), subscription);
                    if (!TextUtils.isEmpty(remoteDns)) {
                        Settings2.getInstance().setRemoteDns(remoteDns);
                        Settings2.getInstance().saveSubscription(subscription);
                        // redirect to parent activity
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                Intent rIntent = new Intent();
                                rIntent.putExtra(decode("AwAYAA=="), account);
                                activity.setResult(Activity.RESULT_OK, rIntent);
                                activity.finish();
                            });
                        }
                    } else {
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                Toast.makeText(activity, R.string.login_failed_try_again, Toast.LENGTH_LONG).show();
                                signOut();
                            });
                        }
                    }
                });
            } else {
                Context context = getContext();
                if (context != null) {
                    Toast.makeText(context, R.string.login_failed_try_again, Toast.LENGTH_LONG).show();
                }
            }
        } catch (com.google.android.gms.common.api.ApiException e) {
            e.printStackTrace();
            Context context = getContext();
            if (context != null) {
                Toast.makeText(context, R.string.login_failed_try_again, Toast.LENGTH_LONG).show();
            }
        }
    }
}
