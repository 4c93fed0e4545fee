package jp.co.quadevel.RecipeSearchLib;

/**
 * Three outcome values: failure, success and modified.
 */
enum savedStatus_t {
	failure,
	success,
	modified
}
