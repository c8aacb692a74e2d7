package net.ixletro.android.tasker;

/**
 * What a search result stands for: a user's project, profile, context, action, scene element or
 * list item (and their parameters), or a built-in feature (action, state or event kind) that the
 * results offer help for.
 */
public enum ContextCategory
{
	UserProject,
	UserProfile,
	UserApp,
	UserTime,
	UserDay,
	UserLoc,
	UserState,
	UserEvent,
	UserContextParam,
	UserAction,
	UserActionParam,
	UserListItem,
	UserSceneElement,
	UserSceneElementParam,
	FeatureAction,
	FeatureState,
	FeatureEvent
}
