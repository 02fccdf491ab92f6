/*
 * Serializable record of a user's counts (followers, following, posts, likes, views, credits,
 * rating, grade, year), together with a name, phone, email and a verified flag, all filled through
 * setters. The ints start at 0, the strings at null, and verified at false until set. Getters
 * exist for the name, contact details, social counts, rating and verified flag.
 */
package core.schoox.profile;

import java.io.Serializable;

public class UserStats implements Serializable {
    /**
     * Counts are plain ints with no range checks, so a setter stores whatever value it is given.
     */
    private int followers;
    private int following;
    private String name;
    private int grade;
    /**
     * The phone and email are stored as given, with no format check.
     */
    private String phone;
    private String email;
    private int year;
    private int views;
    private int credits;
    private int likes;
    private int posts;
    /**
     * The rating is a whole number with no enforced range.
     */
    private int rating;
    /**
     * Stays false unless setVerified(true) is called.
     */
    private boolean verified;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public int getPosts() {
        return posts;
    }

    public int getFollowing() {
        return following;
    }

    public int getFollowers() {
        return followers;
    }

    public String getPhone() {
        return phone;
    }

    public int getLikes() {
        return likes;
    }

    public int getViews() {
        return views;
    }

    public int getRating() {
        return rating;
    }

    public String getEmail() {
        return email;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosts(int posts) {
        this.posts = posts;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
