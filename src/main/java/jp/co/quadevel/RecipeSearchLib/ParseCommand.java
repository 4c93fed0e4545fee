/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package jp.co.quadevel.RecipeSearchLib;


public class ParseCommand{
}
