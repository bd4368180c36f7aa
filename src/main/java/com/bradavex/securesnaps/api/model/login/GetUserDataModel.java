/*
 * Holds the payload of the user-data reply: the user's clouds, profile, question list and key,
 * filled from the object that GetUserDataResponse carries in its data field. Under Gson's default
 * naming the snake_case field names are the JSON keys, so renaming a field stops it from being
 * filled.
 */
package com.bradavex.securesnaps.api.model.login;

import com.bradavex.securesnaps.api.model.clouds.UserCloudsModel;

import java.util.List;

public class GetUserDataModel {
    private List<UserCloudsModel> user_clouds;
    private UserProfileModel user_profile;
    private List<QuestionsModel> questions;
    private KeyModel key;

    public List<UserCloudsModel> getUser_clouds() {
        return user_clouds;
    }

    public void setUser_clouds(List<UserCloudsModel> user_clouds) {
        this.user_clouds = user_clouds;
    }

    public UserProfileModel getUser_profile() {
        return user_profile;
    }

    public void setUser_profile(UserProfileModel user_profile) {
        this.user_profile = user_profile;
    }

    public List<QuestionsModel> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionsModel> questions) {
        this.questions = questions;
    }

    public KeyModel getKey() {
        return key;
    }

    public void setKey(KeyModel key) {
        this.key = key;
    }
}
