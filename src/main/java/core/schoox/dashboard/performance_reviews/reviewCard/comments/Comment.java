/*
 * Holds one comment on a performance review: its id, the author's id, name and photo, the date and
 * text as strings, and whether the viewer may delete it. fromJson builds an instance from a server
 * JSON object by filling each field through the setters, and the list adapter later reads the
 * fields through the getters.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.comments;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Comment implements Serializable
{
    private int id;
    private long userId;
    private String name;
    private String photo;
    private String date;
    private String text;
    private boolean canDelete;

    /**
     * Parses a comment; returns null when the "user" object is missing.
     */
    public static Comment fromJson(JSONObject object)
    {
        Comment comment = new Comment();

        try
        {
            // A missing or non-numeric "id" becomes 0 here and does not abort parsing.
            comment.setId(object.optInt("id"));
            // getJSONObject throws when "user" is absent or not an object, which lands in the
            // catch below and makes the whole call return null, so callers must handle a null
            // result.
            JSONObject userObject = object.getJSONObject("user");
            comment.setUserId(userObject.optLong("id"));
            comment.setName(userObject.optString("name", ""));
            comment.setPhoto(userObject.optString("photo", ""));

            // Text and date fall back to empty strings, and canDelete falls back to false, so a
            // partial object still yields a comment that cannot be deleted.
            comment.setText(object.optString("text", ""));
            comment.setDate(object.optString("date", ""));
            comment.setCanDelete(object.optBoolean("canDelete", false));

        }catch (Exception e)
        {
            SchooxUtils.logError(e);
            return null;
        }

        return comment;
    }

    public int getId()
    {
        return id;
    }

    public String getDate()
    {
        return date;
    }

    public String getText()
    {
        return text;
    }

    public String getName()
    {
        return name;
    }

    public String getPhoto()
    {
        return photo;
    }

    public boolean getCanDelete()
    {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete)
    {
        this.canDelete = canDelete;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPhoto(String photo)
    {
        this.photo = photo;
    }
}
