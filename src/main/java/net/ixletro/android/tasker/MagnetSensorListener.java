/*
 * Shows the magnetic field strength in the first sensor text of StateEdit. It sums the absolute
 * values of the three axis readings.
 */
package net.ixletro.android.tasker;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class MagnetSensorListener implements SensorEventListener
{

    MagnetSensorListener(StateEdit stateEdit)
    {
        this.stateEdit = stateEdit;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i)
    {
    }

    @Override
    public final void onSensorChanged(SensorEvent event)
    {
        try
        {
            float magX = event.values[0];
            float magY = event.values[1];
            float magZ = event.values[2];
            // For example, readings (3, -4, 12) give 3 + 4 + 12 = 19.0.
            float sum = Math.abs(magX) + Math.abs(magY) + Math.abs(magZ);
            stateEdit.sensorTexts[0].setText(String.valueOf(sum));
        }
        catch(Exception e)
        {
            // Failures, such as a short values array or missing text view, are logged instead of
            // leaving the callback.
            Logger.error("StateEdit", "onSensorChanged (magnet)", e);
        }
    }

    final StateEdit stateEdit;
}
