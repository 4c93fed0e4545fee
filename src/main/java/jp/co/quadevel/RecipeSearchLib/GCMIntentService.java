/*
 * Declares an empty class that has no fields or methods.
 */
package jp.co.quadevel.RecipeSearchLib;

public class GCMIntentService {
}
