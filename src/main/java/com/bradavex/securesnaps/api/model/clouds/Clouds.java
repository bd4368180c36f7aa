/*
 * Pairs the list of all clouds with the user_clouds list and answers id lookups against
 * user_clouds. Both lookups scan it in order and treat a null or empty list as no match.
 */
package com.bradavex.securesnaps.api.model.clouds;

import java.util.List;

public class Clouds {
    private List<UserCloudsModel> user_clouds;
    private List<CloudsModel> clouds;

    public List<UserCloudsModel> getUser_clouds() {
        return user_clouds;
    }

    public void setUser_clouds(List<UserCloudsModel> user_clouds) {
        this.user_clouds = user_clouds;
    }

    public List<CloudsModel> getClouds() {
        return clouds;
    }

    public void setClouds(List<CloudsModel> clouds) {
        this.clouds = clouds;
    }

    /**
     * Matches on id alone. Once the list is non-empty, a null cloud argument throws a
     * NullPointerException at the first comparison.
     */
    public boolean isInUserClouds(CloudsModel cloud) {
        if(user_clouds == null || user_clouds.isEmpty()) {
            return false;
        }
        for (UserCloudsModel userCloudsModel : user_clouds) {
            if (userCloudsModel.getId() == cloud.getId()) return true;
        }
        return false;
    }

    /**
     * Returns the first user cloud whose id equals the argument, or null when none matches. With
     * duplicate ids, later entries are never reached.
     */
    public UserCloudsModel getUserCloudById(int id) {
        if(user_clouds == null || user_clouds.isEmpty()) {
            return null;
        }
        for (UserCloudsModel userCloudsModel : user_clouds) {
            if(userCloudsModel.getId() == id) return userCloudsModel;
        }
        return null;
    }
}
