package com.norsavia.antivirus.iface;

/**
 * Это класс, содержащий константы, которые используются в управлении монитором, осуществляющим 
 * «проверку при обращении» - On-Access Scanner. To use, call
 * {@link NorsaVia#setMonitorScanMode(int mode)}.
 */
public final class MonitorConstants {
    /**
     * Монитор осуществляет поиск угроз во всех файлах.
     */
    public static final int ALL_FILES = 0;
    
    /**
     * Монитор осуществляет поиск угроз только в исполняемых файлах.
     */
    public static final int EXECUTABLES_ONLY = 1;
    
    /**
     * Монитор удаляет зараженные файлы, а результаты сканирования помещает
     * в журнал событий.
     */
    public static final int DELETE_AND_LOG = 1;
    
    /**
     * Монитор только создает запись в журнале событий об обнаружении угрозы.
     */
    public static final int LOG_ONLY = 2;
    
    /**
     * Scan-mode and clean-mode values are separate spaces. EXECUTABLES_ONLY and DELETE_AND_LOG are
     * both 1, so a value means something only with the setter it is passed to.
     */
    private MonitorConstants() {
        // Also stops instantiation through reflection.
        throw new AssertionError();
    }
}
