/*
 * Names the operations MapElement.performAction carries out on a map.
 */
package net.ixletro.android.tasker;

public enum MapAction { 
	HideSatellite, HideTraffic,
	MoveToMarker, MoveToMarkerAnimated,
	MoveToPoint, MoveToPointAnimated,
	SetZoom, ShowSatellite, ShowTraffic, ShowZoomControls,
	ZoomIn, ZoomOut
};
