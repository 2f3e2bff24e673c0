/*
 * Groups string identifiers as constants that classes in this package share by name.
 */
package com.melrorel.modpe.jside.ui.vm;

interface ConstMoreIds {

	String SEARCH = "modpesearch";

	String MODPKG = "modpkg";

	String GUI_EDITOR = "guieditor";

	String REGEXP = "regexp";

	String ALGORITHM = "algorithm";

	String ENCRYPT = "encrypt";
}
