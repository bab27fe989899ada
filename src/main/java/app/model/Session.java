package app.model;

import java.io.Serializable;

/**
 * Final login session holder; token and sessionId are kept as plain strings and serialized with
 * the rest.
 */
public final  class Session implements Serializable {
    private String userName, token, email, department, role, avatarUrl, sessionId;

    public final String getUserName() {
        return userName;
    }

    public final String getToken() {
        return token;
    }

    public final String getDepartment() {
        return department;
    }

    public final String getRole() {
        return role;
    }

    public final String getAvatarUrl() {
        return avatarUrl;
    }

    public final String getSessionId(){
        return sessionId;
    }

    public final String getEmail() {
        return email;
    }

    /**
     * Discards the realm; session fields are unchanged.
     */
    public final void ignoreRealm(String realm) {

    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    /**
     * Discards the scope; nothing is stored.
     */
    public final void ignoreScope(String scope) {

    }

    public final void setDepartment(String department) {
        this.department = department;
    }

    public final void setRole(String role) {
        this.role = role;
    }

    public final void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final void setEmail(String email) {
        this.email = email;
    }
}
