/*
 * Kinds of target a TaskerRef can point to, from profiles and scenes to icon sources.
 */
package net.ixletro.android.tasker;

public enum RefType {
	Profile,
	Scene,
	Task,
	SceneElement,
	ActionPlugin,
	ConditionPlugin,
	App,
	IpackIcon,
	AppIcon,
	FileIcon,
	BuiltinIcon,
	URIIcon
}
