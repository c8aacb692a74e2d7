/*
 * Builds two lookup tables, indexed by EntityType ordinal, that turn Profile, Task and Scene into
 * the case numbers 1, 2 and 3 for switches on that enum. Every other constant keeps the array
 * default of 0. Both tables hold the same values and are filled once, when the class initializes.
 */
package net.ixletro.android.tasker;

final class EnumSwitchMaps
{
	// ordinal tables used by switch statements on enums
	
	static final int[] $SwitchMap$net$ixletro$android$tasker$ProjectItemType = new int[EntityType.values().length];
	static final int[] $SwitchMap$net$ixletro$android$tasker$ProjectElement;

	static 
	{
		// Each assignment is guarded on its own, so a constant missing from EntityType at run time
		// raises NoSuchFieldError for that slot only. That slot stays 0 and the remaining slots
		// still fill.
		try
		{
			$SwitchMap$net$ixletro$android$tasker$ProjectItemType[
							EntityType.Profile.ordinal()] = 1;
		}
		catch(NoSuchFieldError nosuchfielderror) { }

		try
		{
			$SwitchMap$net$ixletro$android$tasker$ProjectItemType[
							EntityType.Task.ordinal()] = 2;
		}
		catch(NoSuchFieldError nosuchfielderror1)
		{ }

		try
		{
			$SwitchMap$net$ixletro$android$tasker$ProjectItemType[
							EntityType.Scene.ordinal()] = 3;
		}
		catch(NoSuchFieldError nosuchfielderror2)
		{ }

		// Sized from EntityType.values() at load time, so every ordinal of the enum fits, whatever
		// its size.
		$SwitchMap$net$ixletro$android$tasker$ProjectElement = new int[EntityType.values().length];

		try
		{
			$SwitchMap$net$ixletro$android$tasker$ProjectElement[
							EntityType.Profile.ordinal()] = 1;
		}
		catch(NoSuchFieldError nosuchfielderror3)
		{ }
        
		try
		{
			$SwitchMap$net$ixletro$android$tasker$ProjectElement[
							EntityType.Task.ordinal()] = 2;
		}
		catch(NoSuchFieldError nosuchfielderror4)
		{ }

		try
		{
			$SwitchMap$net$ixletro$android$tasker$ProjectElement[
							EntityType.Scene.ordinal()] = 3;
		}
		catch(NoSuchFieldError nosuchfielderror5)
		{ }
	}
}
