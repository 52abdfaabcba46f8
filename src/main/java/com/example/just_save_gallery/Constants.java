/*
 * Declares a final class with only a private constructor and no members, so it is never
 * instantiated.
 */
package com.example.just_save_gallery;

public final class Constants {
    private Constants() {
    }
}
