/*
 * Drawer entry kinds that DrawerController.createItem passes into a TableItem.
 */
package com.calterix.android.fraapp.drawer;

public enum DrawerItemKind {

	DrawerTop, DrawerSection

}
