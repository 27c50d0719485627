package com.norsavia.antivirus.iface;

/**
 * Это класс, содержащий константы, которые используются, когда вызывается метод <b>scanFile</b> или
 * <b>scanFolder</b>, а также в обратных вызовах сканирования.
 */
public final class ScannerConstants {
    /**
     * Режим очистки: лечить обнаруженные угрозы.
     */
    public static final int CLEAN_MODE_CLEAN = 5;

    /**
     * Режим очистки: не лечить обнаруженные угрозы.
     */
    public static final int CLEAN_MODE_DONTCLEAN = 2;

    /**
     * Угроз не обнаружено.
     */
    public static final int SCAN_RESULT_CLEAN = 0;

    /**
     * Угроза или файл инфицирован.
     */
    public static final int SCAN_RESULT_INFECTED = 1;

    /**
     * Файл не сканировался.
     */
    public static final int SCAN_RESULT_NONSCANNED = 2;

    /**
     * Сканирование завершилось неудачно.
     */
    public static final int SCAN_RESULT_FAILURE = 3;

    /**
     * Файл пропущен при сканировании.
     */
    public static final int SCAN_RESULT_SKIPPED = 4;

    /**
     * Файл вылечен.
     */
    public static final int SCAN_RESULT_DISINFECTED = 5;

    /**
     * Операция прервана приложением.
     */
    public static final int SCAN_RESULT_CANCELED = 6;

    /**
     * Некорректные данные.
     */
    public static final int SCAN_RESULT_INVALID_DATA = 7;

    /**
     * Файл не сканировался, т.к. SDK не имеет разрешения на чтение его содержимого.
     */
    public static final int SCAN_RESULT_ACCESSDENIED = 8;

    /**
     * Event: scan progress.
     */
    public static final int EVENT_INPROGRESS = 9;

    /**
     * Treatment (disinfecting) attempt is made and completed successfully.
     */
    public static final int EVENT_CLEANED = 10;

    /**
     * Scan is initiated.
     */
    public static final int EVENT_BEGIN = 5;

    /**
     * Detection event.
     */
    public static final int EVENT_DETECT = 1;

    /**
     * Event of scan completion.
     * For more details on response, check EVENT_RESULT_* constants for event response values.
     */
    public static final int EVENT_RESULT = 2;

    /**
     * Event result constant.<br>
     * Continue scanning e.g. pass to the next object.
     */
    public static final int EVENT_RESULT_OK = 0;

    /**
     * Event result constant.<br>
     * Interrupt all scans (the current scan will be interrupted, all subsequent scans too).
     */
    public static final int EVENT_RESULT_CANCEL_ALL = 2;

    /**
     * Event result constant.<br>
     * Interrupt current object scan only and pass to the next object if there is any.
     */
    public static final int EVENT_RESULT_CANCEL_OBJECT = 1;

    /**
     * Event of a single object scan completion.
     * For more details on response, check EVENT_RESULT_* constants for event response values.
     */
    public static final int EVENT_OBJECT_RESULT = 0;

    /**
     * Error of threat treatment (disinfection function failed).
     */
    public static final int EVENT_CLEANFAILED = 3;

    /**
     * Сканирование с проверкой архивов.
    */
    public static final int SCAN_MODE_ARCHIVED = 2;

    /**
     * Сканируются только исполняемые файлы.
     */
    public static final int SCAN_MODE_ONLYEXECUTABLE = 128;

    /**
     * В архивах сканируются только исполняемые файлы.
     */
    public static final int SCAN_MODE_ARCHIVED_ONLYEXECUTABLE = 256;

    /**
     * Allows detection of unwanted software (UDS) together with other regular
     * scan flags.
     */
    public static final int SCAN_MODE_ALLOW_UDS = 512;

    /**
     * Detects unwanted software (UDS) only.
     */
    public static final int SCAN_MODE_ONLY_UDS = 1024;

    /**
     * Антивирус не сообщает о riskware и adware.
     */
    public static final int SCAN_MODE_SKIP_RISKWARE_ADWARE = 2048;

    /**
     * Values overlap across groups. EVENT_BEGIN, CLEAN_MODE_CLEAN and SCAN_RESULT_DISINFECTED are
     * all 5, and EVENT_DETECT and SCAN_RESULT_INFECTED are both 1. A number is read by the
     * parameter it travels in: eventType, status or cleanMode. SCAN_MODE_* flags are distinct bits
     * and may be ORed, for example SCAN_MODE_ARCHIVED | SCAN_MODE_ONLYEXECUTABLE = 2 | 128 = 130.
     * EVENT_RESULT_* are the listener's replies: 0 continues, 1 skips the current object, and 2
     * stops every scan.
     */
    private ScannerConstants() {
        // Also stops instantiation through reflection.
        throw new AssertionError();
    }
}
