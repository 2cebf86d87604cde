/*
 * Login reply data: the session token plus the signed-in user.
 */
package com.lanleria.manga.data.model;

public class LoginResult {
    public String token;
    public User user;
}
