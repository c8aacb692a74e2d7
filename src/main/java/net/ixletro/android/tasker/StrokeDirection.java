/*
 * Eight stroke directions a StrokeFilter can require, plus Any to accept every direction.
 */
package net.ixletro.android.tasker;

public enum StrokeDirection { Any, Up, Down, Left, Right, UpLeft, UpRight, DownLeft, DownRight };
