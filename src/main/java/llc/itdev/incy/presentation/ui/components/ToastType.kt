/*
 * Three kinds of toast, each mapped by ToastHost to a tint and an icon.
 */
package llc.itdev.incy.presentation.ui.components

enum class ToastType { SUCCESS, ERROR, INFO }
