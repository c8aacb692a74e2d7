/*
 * A Scene-typed action argument that holds an optional DisplayConfig. The reader constructor and
 * createTab form a round trip through a "Scene" version 1 record, whose "val" child carries the
 * scene.
 */
package net.ixletro.android.tasker;

public final class SceneElement extends ActionArg
    implements TabFactory
{
    /**
     * Null means unset; hasScene, getDescription and createTab all test for it.
     */
    private DisplayConfig scene = null;

    public SceneElement()
    {
    }

    public SceneElement(ActionDataReader reader)
    {
        super(reader, getTypeName(), getTypeVersion());
        // An absent "val" child means no scene, which matches createTab writing that child only
        // when a scene is set.
        if (reader.has("val")){
            DisplayConfig displayConfig = new DisplayConfig(reader.readArg("val"));
            this.scene = displayConfig;
        }else{
            this.scene = null;
            }
    }

    public static String getTypeName()
    {
        return "Scene";
    }

    public static int getTypeVersion()
    {
        return 1;
    }

    public final void setScene(DisplayConfig displayConfig)
    {
        this.scene = displayConfig;
    }

    public final DisplayConfig getScene()
    {
        return this.scene;
    }

    public final boolean hasScene()
    {
        return this.scene != null;
    }

    public final String getDescription()
    {
        String description;
        if (hasScene())
            description = this.scene.getName();
        else
            description = new String("<unset>");
        return description;
    }

    @Override
    public final ActionDataReader createTab(int flags)
    {
        ActionDataReader reader = new ActionDataReader("Scene", 1);
        super.writeBase(reader);
        if (hasScene())
            reader.putChild("val", this.scene.createTab(flags));
        return reader;
    }
}
