/*
 * Holds eight boolean profile-editing permissions parsed from a JSON string by fromJson. Each flag
 * is read with optBoolean and a default of false, so a missing key denies that action. A string
 * that cannot be parsed is logged and yields null instead of an object. The can… getters expose
 * the flags to callers.
 */
package core.schoox.profile;

import java.io.Serializable;

import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

public class EditPermissions implements Serializable {
    /**
     * All flags start as false, matching the parse defaults.
     */
    private boolean editName;
    private boolean editCountry;
    private boolean editLanguage;
    private boolean editBio;
    private boolean editEducation;
    private boolean editExperience;
    private boolean uploadPhoto;
    private boolean deletePhoto;

    /**
     * Returns null when parsing throws, so callers must check for null before use. For example,
     * {"canEditBio":true} gives canEditBio() true and every other flag false.
     */
    public static EditPermissions fromJson(String json) {
        final EditPermissions editPermissions = new EditPermissions();
        try {
            JSONObject jo = new JSONObject(json);
            // A key whose value cannot be read as a boolean also falls back to false.
            editPermissions.setCanEditName(jo.optBoolean("canEditName", false));
            editPermissions.setCanEditCountry(jo.optBoolean("canEditCountry", false));
            editPermissions.setCanEditLanguage(jo.optBoolean("canEditLanguage", false));
            editPermissions.setCanEditBio(jo.optBoolean("canEditBio", false));
            editPermissions.setCanEditEducation(jo.optBoolean("canEditEducation", false));
            editPermissions.setCanEditExperience(jo.optBoolean("canEditExperience", false));
            editPermissions.setCanUploadPhoto(jo.optBoolean("canUploadPhoto", false));
            editPermissions.setCanDeletePhoto(jo.optBoolean("canDeletePhoto", false));
            // Returning inside the try means the null below is reached only after an exception.
            return editPermissions;
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return null;
    }

    public boolean canUploadPhoto() {
        return uploadPhoto;
    }

    public void setCanEditExperience(boolean editExperience) {
        this.editExperience = editExperience;
    }

    public void setCanEditEducation(boolean editEducation) {
        this.editEducation = editEducation;
    }

    public boolean canEditExperience() {
        return editExperience;
    }

    public boolean canEditEducation() {
        return editEducation;
    }

    public boolean canEditName() {
        return editName;
    }

    public boolean canEditCountry() {
        return editCountry;
    }

    public boolean canEditLanguage() {
        return editLanguage;
    }

    public boolean canEditBio() {
        return editBio;
    }

    public void setCanEditName(boolean editName) {
        this.editName = editName;
    }

    public void setCanEditCountry(boolean editCountry) {
        this.editCountry = editCountry;
    }

    public void setCanEditLanguage(boolean editLanguage) {
        this.editLanguage = editLanguage;
    }

    public void setCanEditBio(boolean editBio) {
        this.editBio = editBio;
    }

    public void setCanUploadPhoto(boolean uploadPhoto) {
        this.uploadPhoto = uploadPhoto;
    }

    public void setCanDeletePhoto(boolean deletePhoto) {
        this.deletePhoto = deletePhoto;
    }

}
