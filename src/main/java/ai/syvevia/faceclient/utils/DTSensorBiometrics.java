/*
 * Records a session of device motion and environment sensor readings and returns them as one
 * Base64 string of JSON. When zipRequired is set, it also writes each stream to a JSON file under
 * the app's internal files directory and zips those files. A session runs from
 * startCapturingSensorData to stopCapturingAndGetSensorData. Start clears the buffers, creates the
 * zip target and registers one listener on every available sensor. Stop builds the payload from
 * the buffers, then unregisters, writes the files and zips them, and finally resets the buffers.
 * The per-sensor buffers are read as objects mapping timestamp strings to JSON arrays.
 */
package ai.syvevia.faceclient.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import sensor.DTSensorEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@Keep
public class DTSensorBiometrics {

    private static final String TAG = "DTSensorBiometrics";
    /**
     * Session metadata: each key is a millisecond timestamp string and each value is a one-element
     * array holding an event name such as fl_started.
     */
    private JsonObject sensorDataObj = new JsonObject();
    /**
     * Per-sensor buffers, public so code outside this class can reach them; initializeObjects
     * replaces all of them with new empty objects at every reset.
     */
    public JsonObject accelerometerObj = new JsonObject();
    public JsonObject geomagneticObj = new JsonObject();
    public JsonObject gyroscopeObj = new JsonObject();
    public JsonObject pressureObj = new JsonObject();
    public JsonObject orientationObj = new JsonObject();
    private final SensorManager sensorManager;
    private Sensor accelerometrSensor, geomagneticSensor, gyroscopeSensor, pressureSensor, orientationSensor;
    /**
     * True from registerSensors until unregisterSensors; stopCapturingAndGetSensorData returns an
     * empty string while it is false.
     */
    private boolean initialized = false;
    /**
     * Set only while getSensorData builds its payload, and cleared again before it returns.
     */
    public boolean sdkDataPrepared = false;
    public long sensorStartTime;
    public long sensorEndTime;
    private final Context context;
    private final String directoryPath = "dt/sensorData";
    private File sensorDataFile, zipFile, accelerometerFile, geomagneticFile, gyroscopeFile, pressureFile, orientationFile;
    /**
     * Length of the window kept in the payload, in milliseconds: 1000 * 150 = 150000.
     */
    public long maxDuration = 1000 * 150; // default duration is 2.5 minutes
    /**
     * When false, the file fields and zipFile stay null and no file work is done at start, reset
     * or stop.
     */
    private boolean zipRequired;

    /**
     * A single listener instance serves all five sensors, so the one unregisterListener call in
     * unregisterSensors removes every registration at once.
     */
    private final SensorEventListener sensorEventListener = new DTSensorEventListener(this);

    public DTSensorBiometrics(Context context, boolean zipRequired) {
        this.context = context;
        this.zipRequired = zipRequired;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        initializeSensors();
        if (zipRequired) {
            // The six files are made once here; createFiles later re-creates any of them by name
            // if they are missing at a reset.
            createEmptyFiles();
        }
    }

    private void createEmptyFiles() {
        File directory = new File(context.getFilesDir(), directoryPath);
        if (!directory.exists())
            directory.mkdirs();
        sensorDataFile = createFile(directory, "sensor_data_events.json");
        accelerometerFile = createFile(directory, "accelerometerSensorData.json");
        geomagneticFile = createFile(directory, "geomagneticSensorData.json");
        gyroscopeFile = createFile(directory, "gyroscopeSensorData.json");
        pressureFile = createFile(directory, "pressureSensorData.json");
        orientationFile = createFile(directory, "orientationSensorData.json");
    }

    /**
     * Returns the File even when creation fails or the file already exists; createNewFile leaves
     * an existing file's contents untouched, so old data is only replaced when a writer later
     * opens it.
     */
    private File createFile(File directory, String fileName) {
        File file = new File(directory, fileName);
        try {
            boolean created = file.createNewFile();
            if (created) {
                System.out.println("File created: " + file.getAbsolutePath());
            } else {
                System.out.println("File already exists: " + file.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
    // function to create sensor data files if not present
    private void createFiles() {
        File directory = new File(context.getFilesDir(), directoryPath);
        // Uses the File fields set by createEmptyFiles; it is reached only through initializeData
        // when zipRequired is true, the same case in which the constructor set them.
        createFile(directory, sensorDataFile.getName());
        createFile(directory, accelerometerFile.getName());
        createFile(directory, geomagneticFile.getName());
        createFile(directory, gyroscopeFile.getName());
        createFile(directory, pressureFile.getName());
        createFile(directory, orientationFile.getName());
    }


    /**
     * Each listed path becomes a flat entry named by its file name alone. Paths that are missing
     * or not regular files are logged and skipped, and an IOException on one file drops only that
     * file. Opening the output stream replaces any earlier zip contents.
     */
    private void createZip(Context context, List<String> fileList, File outputFile) {
        try (FileOutputStream fos = new FileOutputStream(outputFile);
             ZipOutputStream zos = new ZipOutputStream(fos)) {

            for (String filePath : fileList) {
                File file = new File(filePath);
                if (file.exists() && file.isFile()) {
                    try (FileInputStream fis = new FileInputStream(file)) {
                        ZipEntry zipEntry = new ZipEntry(file.getName());
                        zos.putNextEntry(zipEntry);

                        // Copies in 4096-byte chunks until read returns -1 at end of file.
                        byte[] buffer = new byte[4096];
                        int length;
                        while ((length = fis.read(buffer)) != -1) {
                            zos.write(buffer, 0, length);
                        }

                        zos.closeEntry();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Skip invalid files (not existing or not regular files)
                    System.out.println("Invalid file: " + filePath);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createZipFile(String zipFileName) {
        File directory = new File(context.getFilesDir(), directoryPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // Only records the target here; the contents are written later by createZip.
        zipFile = createFile(directory, zipFileName);
    }

    /**
     * Keeps only entries whose key sorts after timeStamp. It walks the keys from the last one
     * backwards and stops at the first key that does not sort after the cutoff, so it expects keys
     * in ascending insertion order and of equal length, since they compare as strings. For keys
     * 1000, 2000, 3000 and cutoff 1500, it keeps 3000, keeps 2000, stops at 1000, and returns 2000
     * then 3000, because each kept key is inserted at index 0. Any exception returns whatever was
     * copied so far.
     */
    private static JsonObject filterJsonByTimestamp(JsonObject data, String timeStamp) {
        JsonObject filteredData = new JsonObject();
        try {
            List<String> timestampsList = new ArrayList<>(data.keySet());
            List<String> filteredTimestamps = new ArrayList<>();
            for (int i = timestampsList.size() - 1; i >= 0; i--) {
                String timestamp = timestampsList.get(i);
                if (timestamp.compareTo(timeStamp) > 0) {
                    filteredTimestamps.add(0, timestamp);
                } else {
                    break;
                }
            }
            for (String timestamp : filteredTimestamps) {
                filteredData.add(timestamp, data.getAsJsonArray(timestamp));
            }

        } catch (Exception ignored) {
        }
        return filteredData;
    }

    /**
     * Builds one JSON object holding the five sensor buffers plus the metadata and Base64-encodes
     * its UTF-8 bytes; Base64.DEFAULT breaks the output into lines. Returns an empty string if
     * encoding throws.
     */
    private String getSensorData() {
        sdkDataPrepared = true;
        JsonObject geomagneticObjBase64 = geomagneticObj;
        JsonObject accelerometerObjBase64 = accelerometerObj;
        JsonObject gyroscopeObjBase64 = gyroscopeObj;
        JsonObject orientationObjBase64 = orientationObj;
        JsonObject pressureObjBase64 = pressureObj;
        // Sessions longer than maxDuration keep only the last window. Example: start 1000000 and
        // end 1200000 give a span of 200000, which exceeds 150000, so the cutoff is 1050000 and
        // only later samples are sent. Metadata is never filtered.
        if (sensorEndTime - sensorStartTime > maxDuration) {
            String timeStamp = String.valueOf(sensorEndTime - maxDuration);
            geomagneticObjBase64 = filterJsonByTimestamp(geomagneticObj, timeStamp);
            accelerometerObjBase64 = filterJsonByTimestamp(accelerometerObj, timeStamp);
            gyroscopeObjBase64 = filterJsonByTimestamp(gyroscopeObj, timeStamp);
            orientationObjBase64 = filterJsonByTimestamp(orientationObj, timeStamp);
            pressureObjBase64 = filterJsonByTimestamp(pressureObj, timeStamp);
        }

        JsonObject encryptedParams = new JsonObject();
        String encryptedData = "";
        try {
            encryptedParams.add("geomagnetic", geomagneticObjBase64);
            encryptedParams.add("accelerometer", accelerometerObjBase64);
            encryptedParams.add("gyroscope", gyroscopeObjBase64);
            encryptedParams.add("orientation", orientationObjBase64);
            encryptedParams.add("pressure", pressureObjBase64);
            encryptedParams.add("metadata", sensorDataObj);
            encryptedData = Base64.encodeToString(encryptedParams.toString().getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception ignore) {
        }
        sdkDataPrepared = false;
        return encryptedData;
    }
    /**
     * Starts a fresh set of buffers and, with zip output on, makes sure all six files exist again.
     */
    private void initializeData() {
        initializeObjects();
        if(zipRequired)
            createFiles();
    }
    private void initializeObjects() {
        sensorDataObj = new JsonObject();
        accelerometerObj = new JsonObject();
        geomagneticObj = new JsonObject();
        gyroscopeObj = new JsonObject();
        pressureObj = new JsonObject();
        orientationObj = new JsonObject();
    }
    private void initializeSensors() {
        accelerometrSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        geomagneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

    }

    /**
     * All six are set together by createEmptyFiles, so they are either all null or all set.
     */
    private boolean isFilesInitialized() {
        return sensorDataFile != null &&
                accelerometerFile != null &&
                geomagneticFile != null &&
                gyroscopeFile != null &&
                pressureFile != null &&
                orientationFile != null;
    }
    private void prepareData() {
        unregisterSensors();
        putJsonObjectsIntoFiles();
    }
    /**
     * Sensors are stopped before the buffers are written, and initializeData runs last because it
     * replaces every buffer that was just saved.
     */
    private void prepareDataAndZip() {
        if(isFilesInitialized())
            prepareData();
        else {
            Log.e(TAG, "sensorDataFiles do not exist");
        }
        if(zipFile != null) {
            List<String> fileNames = Arrays.asList(
                    sensorDataFile.getAbsolutePath(),
                    accelerometerFile.getAbsolutePath(),
                    geomagneticFile.getAbsolutePath(),
                    gyroscopeFile.getAbsolutePath(),
                    pressureFile.getAbsolutePath(),
                    orientationFile.getAbsolutePath()
            );
            createZip(context, fileNames, zipFile);
        }else {
            Log.e(TAG, "sensorDataZipFile does not exist");
        }
        initializeData();
    }

    /**
     * FileWriter replaces the file's contents, so each session overwrites the previous one's data;
     * write errors are printed and ignored.
     */
    private void putJsonObjectIntoFile(JsonObject jsonObject, File file) {
        Gson gson = new Gson();
        try (Writer writer = new FileWriter(file)) {
            gson.toJson(jsonObject, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void putJsonObjectsIntoFiles() {
        putJsonObjectIntoFile(sensorDataObj, sensorDataFile);
        putJsonObjectIntoFile(accelerometerObj, accelerometerFile);
        putJsonObjectIntoFile(geomagneticObj, geomagneticFile);
        putJsonObjectIntoFile(gyroscopeObj, gyroscopeFile);
        putJsonObjectIntoFile(pressureObj, pressureFile);
        putJsonObjectIntoFile(orientationObj, orientationFile);
    }
    // sampling period of 10000 microseconds
    private void registerSensors() {
        // A sensor the device lacks is null and skipped; initialized becomes true even if none was
        // registered.
        if (accelerometrSensor != null) sensorManager.registerListener(sensorEventListener, accelerometrSensor, 10000);
        if (geomagneticSensor != null) sensorManager.registerListener(sensorEventListener, geomagneticSensor, 10000);
        if(gyroscopeSensor != null) sensorManager.registerListener(sensorEventListener, gyroscopeSensor, 10000);
        if(pressureSensor != null) sensorManager.registerListener(sensorEventListener, pressureSensor, 10000);
        if(orientationSensor != null) sensorManager.registerListener(sensorEventListener, orientationSensor, 10000);
        initialized = true;
    }
    private void unregisterSensors() {
        // Without a SensorManager nothing is unregistered and initialized keeps its value.
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
            initialized = false;
        }
    }
    /**
     * Because add replaces an existing key, two events in the same millisecond leave only the
     * later one.
     */
    private void updateSensorMetaData(long startTime,String event) {
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(event);
        sensorDataObj.add(String.valueOf(startTime), jsonArray);
    }
    public boolean matchesType(Object obj) {
        return obj instanceof DTSensorBiometrics;
    }
    /**
     * Ends a session and discards its data without building a payload or writing files.
     */
    public void clearAndStopSensorCapturing() {
        unregisterSensors();
        initializeData();
    }
    /**
     * fileName names the zip created in the sensor data directory when zipRequired is true.
     */
    public void startCapturingSensorData(String fileName) {
        sensorStartTime = System.currentTimeMillis();

        initializeData();
        if(zipRequired)
            createZipFile(fileName);
        registerSensors();
        // Added after initializeData, which would otherwise wipe it.
        updateSensorMetaData(sensorStartTime, "fl_started");
    }
    /**
     * Returns an empty string if capture was not running, though the fl_stopped entry is still
     * added to the metadata.
     */
    public String stopCapturingAndGetSensorData() {
        sensorEndTime = System.currentTimeMillis();
        updateSensorMetaData(sensorEndTime, "fl_stopped");
        String data = "";
        if(initialized) {
            // Built before the reset below, which would otherwise empty every buffer.
            data = getSensorData();
            if(zipRequired)
                prepareDataAndZip();
            else {
                unregisterSensors();
                initializeData();
            }
        }
        return data;
    }
}
