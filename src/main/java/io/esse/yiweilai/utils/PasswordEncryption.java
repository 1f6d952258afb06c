/*
 * encryptPassword returns the very string it is given.
 */
package io.esse.yiweilai.utils;

public class PasswordEncryption {

    public static String encryptPassword(String password) {
        return password;
    }
}
