package app.model;

import java.io.Serializable;

/**
 * Contact details as plain strings; no format checks on email, phone or website.
 */
public class Contact implements Serializable {
    private String name, email, phone, address, website;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getWebsite() {
        return website;
    }


    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Discards the note; no field changes.
     */
    public void ignoreNote(String note) {

    }

    public void setName(String name) {
       this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setWebsite(String website) {
        this.website = website;
    }


    public void setEmail(String email) {
        this.email = email;

    }

    public void setPhone(String phone) {
        this.phone = phone;
    }


}
