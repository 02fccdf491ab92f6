/*
 * Serializable holder for a contact's name, phone and email, filled through setters, with getters
 * for phone and email only.
 */
package core.schoox.profile;

import java.io.Serializable;

public class ContactInfo implements Serializable {
    private String name;
    private String phone;
    private String email;

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
