/*
 * Declares an empty public class with no fields or methods of its own.
 */
package ru.ixbeza.reminder.Review;

public class ReviewGP {
}
