/*
 * Declares an empty class with no fields or methods of its own.
 */
package io.esse.yiweilai.entity;

public class Contact{

}
