/*
 * Public fields for one page to show: URL, title, banner, flags.
 */
package jp.co.quadevel.RecipeSearchLib;

public class ShowPageHolder {

	public String URL="",title="title",BannerURL="";
	public int Origin=0;
	public Boolean ORIGINSETTING =true;
	public Boolean Internal=ORIGINSETTING,Searching=false;
}
