/*
 * Holds a person's name, postal address, phone numbers, email, website, company and department as
 * strings that are set and read one at a time. Every field is null until its setter runs. The
 * ignore methods take values such as alias, title, prefix, code, header, suffix and footer and
 * keep none of them, so passing those leaves the card unchanged.
 */
package app.model;

import java.io.Serializable;

public class ContactCard implements Serializable {
    /**
     * Fourteen string fields; each getter returns exactly what its setter stored, with no trimming
     * or format check.
     */
    private String firstName, lastName, street;
    private String city, state, zipCode, country;
    private String phone, fax;
    private String mobile, email, website;
    private String company, department;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void ignoreAlias(String alias) {

    }

    public void ignoreTitle(String title) {

    }

    /**
     * Unlike setMobile, this leaves the mobile field as it was; only setMobile changes it.
     */
    public void ignoreMobile(String mobile) {

    }

    public void ignorePrefix(String prefix) {

    }

    public void ignoreCode(String code) {

    }

    public void ignoreHeader(String header) {

    }

    public String getStreet() {
        return street;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCountry() {
        return country;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return phone;
    }

    public String getFax() {
        return fax;
    }

    public String getCompany() {
        return company;
    }

    public String getCity() {
        return city;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getDepartment() {
        return department;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    /**
     * The name passed here does not reach firstName or lastName.
     */
    public void ignoreSuffix(String name) {

    }

    public void ignoreFooter(String footer) {

    }
}
