/*
 * Lets the user pick one of the cached security questions and type an answer, asks the server to
 * validate the choice, then decrypts the user's keys with the answer and registers this device.
 * The spinner is filled from ServerDataCache with a placeholder first. The listeners from the
 * unnamed package record the chosen id through setSelectedQuestion and start the check through
 * triggerSubmit. Replies arrive through update, because the activity observes SyncManager from
 * onCreate to onDestroy. A positive VALIDATE_QUESTION reply sends a device registration request,
 * and a clean REGISTER_DEVICE reply finishes with result 1, while onResume finishes with result 3
 * whenever the shared state is not VALIDATION.
 */
package com.bradavex.securesnaps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.alerts.ProgressBarManager;
import com.bradavex.securesnaps.api.ServerApiMethod;
import com.bradavex.securesnaps.api.ServerApiRequest;
import com.bradavex.securesnaps.api.ServerApiRequestManager;
import com.bradavex.securesnaps.api.ServerApiSyncMessage;
import com.bradavex.securesnaps.api.model.login.QuestionsModel;
import com.bradavex.securesnaps.api.response.RegisterDeviceResponse;
import com.bradavex.securesnaps.api.response.ValidateQuestionResponse;
import com.bradavex.securesnaps.cache.AppStateCache;
import com.bradavex.securesnaps.cache.RobotoFont;
import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.manager.ErrorManager;
import com.bradavex.securesnaps.service.SyncManager;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;
import com.bradavex.securesnaps.storage.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.SecurityQuestionActionClickListener;
import unnamed.SecurityQuestionBackClickListener;
import unnamed.SecurityQuestionSelectionListener;
import unnamed.SecurityQuestionAdapter;

/**
 * This activity is used to retrieve from the user the answer to the selected security question.
 */
public class SecurityQuestionActivity extends BaseActivity implements Observer {

    /**
     * Tag used in the log messages
     */
    private static final String TAG = "SecureSnaps:" + SecurityQuestionActivity.class.getSimpleName();

    /**
     * Answer EditText
     */
    private EditText answerEditText;

    /**
     * Variable used save the ID of the selected questions
     */
    private int selectedQuestionId;

    /**
     * Progress bar manager
     */
    private ProgressBarManager progressBarManager;

    /**
     * Spinner which is used to display the questions and to allow the user to select one of them
     */
    private Spinner questionSpinner;

    /**
     * Gives the listeners access to the validation of the selected question.
     * @param activity The security question activity
     */
    public static void triggerSubmit(SecurityQuestionActivity activity) {
        // Lets a listener run the private check that rejects the placeholder before anything is
        // sent.
        activity.checkSelectionAndSubmit();
    }

    /**
     * Gives the listeners access to finishing the activity with a result.
     * @param activity The security question activity
     * @param result The activity result
     */
    public static void triggerFinish(SecurityQuestionActivity activity, int result) {
        // Exposes the private finishWithResult, so a listener can close the screen with any result
        // code it chooses.
        activity.finishWithResult(result);
    }

    /**
     * Gives the listeners access to the ID of the selected question.
     * @param activity The security question activity
     * @param selectedQuestionId The ID of the selected question
     * @return The stored ID
     */
    public static int setSelectedQuestion(SecurityQuestionActivity activity, int selectedQuestionId) {
        // Stores the id and returns it unchanged. Until a listener calls this, selectedQuestionId
        // keeps its default of 0, which is the value submitSelectedQuestion would send.
        activity.selectedQuestionId = selectedQuestionId;
        return selectedQuestionId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_question);
        actionBar.hide();
        try {
            /** Setting binding */
            answerEditText = (EditText) findViewById(R.id.answer_edit_text);
            Button backButton = (Button) findViewById(R.id.back_button);
            Button loginButton = (Button) findViewById(R.id.login_button);
            // The login button is made visible here, whatever its visibility in the layout.
            loginButton.setVisibility(View.VISIBLE);

            RobotoFont.getInstance().setRobotoFont(answerEditText, RobotoFont.ROBOTO_REGULAR_ID);
            RobotoFont.getInstance().setRobotoFont(backButton, RobotoFont.ROBOTO_REGULAR_ID);
            RobotoFont.getInstance().setRobotoFont(loginButton, RobotoFont.ROBOTO_REGULAR_ID);

            // Created before the observer is added and before any request, because update
            // dismisses the dialog on every notification.
            progressBarManager = new ProgressBarManager(this);

            /** Add this activity as an observer in order to get the information provided by the service */
            SyncManager.getInstance().addObserver(this);

            /** Updating the questions and the selection actions */
            loadQuestions();

            // Listeners are attached last, so an exception earlier in this block leaves both
            // buttons without listeners.
            backButton.setOnClickListener(new SecurityQuestionBackClickListener(this));
            loginButton.setOnClickListener(new SecurityQuestionActionClickListener(this));
        } catch (Exception e) {}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        /**
         * Checking the state of the global application variable.
         * If the state is not the expected one then close activity.
         */
        if (AppStateCache.getInstance().getState() != AppStateCache.VALIDATION) {
            // finish only schedules the close, so super.onResume below still runs.
            finishWithResult(3);
        }
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        /** Remove this activity from the list of observers */
        SyncManager.getInstance().deleteObserver(this);
        // The observer is removed only here, so replies that arrive while the activity is stopped
        // but not yet destroyed still reach update.
        super.onDestroy();
    }

    /**
     * Method used to fill the spinner with the cached security questions.
     */
    private void loadQuestions() {

        try {
            // If this returns null, the spinner holds only the placeholder and the selection
            // listener receives null.
            List<QuestionsModel> questions = ServerDataCache.getInstance().getQuestions();

            /**
             * Setting the ArrayAdapter which will fill the spinner with the cached questions
             */
            List<String> spinnerArray = new ArrayList<>();
            // Position 0 always holds the placeholder, so question i of the cached list sits at
            // spinner position i+1. With two cached questions, the second one appears at position
            // 2, while the selection listener receives the unshifted list.
            spinnerArray.add(getString(2131427448));
            if (questions != null) {
                for (QuestionsModel question : questions) {
                    spinnerArray.add(question.getText());
                }
            }
            // setSpinner assigns questionSpinner, so it has to run before the prompt and listener
            // lines below use it.
            setSpinner(spinnerArray);

            questionSpinner.setPrompt(getString(2131427448));
            questionSpinner.setOnItemSelectedListener(new SecurityQuestionSelectionListener(this, questions));
        } catch (Exception e) {}
    }

    /**
     * Method used to set the questions on the spinner.
     * @param questions All the security questions
     */
    public void setSpinner(List<String> questions) {
        // The spinner is looked up again on each call, so calling this a second time replaces the
        // adapter and every entry.
        questionSpinner = (Spinner) findViewById(R.id.question_spinner);
        ArrayAdapter<String> dataAdapter = new SecurityQuestionAdapter(this, this,
                android.R.layout.simple_spinner_item, questions);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        questionSpinner.setAdapter(dataAdapter);
    }

    /**
     * Method to validate the selected question and to send a new request to the server.
     */
    private void checkSelectionAndSubmit() {

        try {
            /**
             * The application checks that the selected item is not the default one.
             */
            if (questionSpinner.getSelectedItem().equals(getString(2131427448))) {
                // The placeholder is recognised by its text, so a cached question with exactly
                // that text would be rejected as well.
                new AlertManager(this).showNotificationDialog(getString(2131427386),
                        getString(2131427387), getString(2131427366));
            } else {
                submitSelectedQuestion();
            }
        } catch (Exception e) {}
    }

    /**
     * Method to send to the server the question that the user chose.
     */
    private void submitSelectedQuestion() {

        try {
            // The question id is sent as a string, so 7 becomes "7", with an empty second
            // argument. The typed answer is not part of this request and is used only locally in
            // update.
            ServerApiRequestManager.getInstance(getApplicationContext()).checkUser(String.valueOf(selectedQuestionId), "",
                    new AlertManager(this));
            /** Display progress bar if request allowed */
            if (ServerApiRequestManager.isRequestAllowed) {
                // The static isRequestAllowed flag is read after the request call, so the dialog
                // appears only when the flag is true at that point.
                progressBarManager.displayProgressDialog("Checking...");
            }
        } catch (Exception e) {}
    }

    /**
     * Method used for setting the current activity result and finishing it.
     * @param result The current activity result
     */
    private void finishWithResult(int result) {
        // An empty Intent is attached, so the caller receives only the result code.
        setResult(result, new Intent());
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(Observable observable, Object data) {
        try {
            if (data instanceof ServerApiSyncMessage) {
                ServerApiSyncMessage message = (ServerApiSyncMessage) data;

                /** Checking if response belongs to a question validation request */
                if (message.getApiMethod() == ServerApiMethod.VALIDATE_QUESTION) {
                    /** Checking if the request was completed successfully */
                    if (message.getMessageCode() == 0) {
                        // Only message code 0 reaches this cast, and any other code shows the
                        // generic alert below.
                        ValidateQuestionResponse response = (ValidateQuestionResponse) message.getWhat();
                        ServerApiRequest request = new ServerApiRequest(message.getSyncId(), message.getApiMethod(), null);
                        switch (ErrorManager.getInstance(this).parseResponse(response.getErr(), request, new AlertManager(this))) {
                            case ErrorManager.NONE:
                                // Only data equal to "1" goes on to decryption. The answer is read
                                // from the field when the reply arrives, so an edit made after
                                // submitting is what gets used.
                                if (response.getData().equals("1")) {
                                    /** Continue with retrieving the user keys based on the user inputs */
                                    boolean decryptionResult = ServerDataCache.getInstance()
                                            .setDecryptedKeys(answerEditText.getText().toString());
                                    if (decryptionResult) {
                                        SharedPreferencesManager.getInstance(getApplicationContext())
                                                .setUserSuccessfullyLogged(true);

                                        // After a successful decryption, the logged-in flag and
                                        // user time are updated before the device registration
                                        // request goes out, and no progress dialog is shown for
                                        // that second request.
                                        UserManager.getInstance(getApplicationContext()).userTimeUpdate();
                                        // The device is registered next; that reply finishes with 1.
                                        ServerApiRequestManager.getInstance(getApplicationContext()).registerDevice(new AlertManager(this));
                                    } else {
                                        /** Displaying an error message informing the user that the keys could not be decrypted */
                                        new AlertManager(this).showNotificationDialog(getString(2131427427),
                                                getString(2131427399), getString(2131427366));
                                    }
                                } else {
                                    // Otherwise an alert appears only when both the error code and
                                    // the data parse as the integer 0. Data "0" with code "0"
                                    // shows it, data "2" shows nothing, and non-numeric data
                                    // throws a NumberFormatException that the outer catch
                                    // discards.
                                    if (Integer.valueOf(response.getErr().getErr_code()) == 0) {
                                        if (Integer.valueOf(response.getData()) == 0) {
                                            /** Displaying an error message informing the user that the answer doen't match */
                                            new AlertManager(this).showNotificationDialog(getString(2131427427),
                                                    getString(2131427399), getString(2131427366));
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // A non-zero message code for the question check shows this alert, and the
                        // activity stays open.
                        new AlertManager(this).showNotificationDialog(getString(2131427469),
                                getString(2131427399), getString(2131427366));
                    }
                } else if (message.getApiMethod() == ServerApiMethod.REGISTER_DEVICE) {
                    // The REGISTER_DEVICE reply is read whatever its message code. On
                    // ErrorManager.NONE the device flag is stored and the activity finishes with
                    // 1; any other outcome leaves it open.
                    RegisterDeviceResponse response = (RegisterDeviceResponse) message.getWhat();
                    ServerApiRequest request = new ServerApiRequest(message.getSyncId(), message.getApiMethod(), null);
                    switch (ErrorManager.getInstance(this).parseResponse(response.getErr(), request, new AlertManager(this))) {
                        case ErrorManager.NONE:
                            SharedPreferencesManager.getInstance(this).setDeviceRegistered(true);
                            finishWithResult(1);
                            break;
                        default:
                            break;
                    }
                }
                // The dialog is dismissed after every sync message, and again below after any
                // notification, so each update leaves it closed whatever the method was.
                progressBarManager.dismissProgressDialog();
            }
            progressBarManager.dismissProgressDialog();
        } catch (Exception e) {}

    }

}
