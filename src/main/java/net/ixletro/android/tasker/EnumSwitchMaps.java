package net.ixletro.android.tasker;

final class EnumSwitchMaps
{
	// ordinal tables used by switch statements on enums
	
	static final int[] $SwitchMap$net$ixletro$android$tasker$ProjectItemType = new int[ProjectItemType.values().length];
	static final int[] $SwitchMap$net$ixletro$android$tasker$ProjectElement;

	/**
	 * Each table maps an enum ordinal to a case number from 1 to 3. Ordinals left unset stay 0 and
	 * match no case. Catching NoSuchFieldError lets the class still load if a listed constant is
	 * missing from the enum at run time.
	 */
	static 
	{
		try
		{
			$SwitchMap$net$ixletro$android$tasker$ProjectItemType[
							ProjectItemType.Profile.ordinal()] = 1;
		}
		catch(NoSuchFieldError nosuchfielderror) { }

		try
		{
			$SwitchMap$net$ixletro$android$tasker$ProjectItemType[
							ProjectItemType.Task.ordinal()] = 2;
		}
		catch(NoSuchFieldError nosuchfielderror1)
		{ }

		try
		{
			$SwitchMap$net$ixletro$android$tasker$ProjectItemType[
							ProjectItemType.Scene.ordinal()] = 3;
		}
		catch(NoSuchFieldError nosuchfielderror2)
		{ }

		$SwitchMap$net$ixletro$android$tasker$ProjectElement = new int[ProjectElement.values().length];

		try
		{
			$SwitchMap$net$ixletro$android$tasker$ProjectElement[
							ProjectElement.Profile.ordinal()] = 1;
		}
		catch(NoSuchFieldError nosuchfielderror3)
		{ }
        
		try
		{
			$SwitchMap$net$ixletro$android$tasker$ProjectElement[
							ProjectElement.Task.ordinal()] = 2;
		}
		catch(NoSuchFieldError nosuchfielderror4)
		{ }

		try
		{
			$SwitchMap$net$ixletro$android$tasker$ProjectElement[
							ProjectElement.Scene.ordinal()] = 3;
		}
		catch(NoSuchFieldError nosuchfielderror5)
		{ }
	}
}
