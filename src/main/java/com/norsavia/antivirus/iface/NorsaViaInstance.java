package com.norsavia.antivirus.iface;

import com.norsavia.core.SdkProvider;

/**
 * Этот класс предоставляет доступ к интерфейсу NorsaVia.
 */
public final class NorsaViaInstance {
    /**
     * Static access only, never instantiated.
     */
    private NorsaViaInstance() {
    }

    /**
     * Возвращает экземпляр объекта, поддерживающего интерфейс NorsaVia, осуществляя доступ к
     * различным функциям SDK.
     *
     * @return Объект, реализующий интерфейс.
     */
    public static NorsaVia getInstance() {
        // Every call is delegated to SdkProvider, which decides which NorsaVia object is returned.
        return SdkProvider.getNorsaVia();
    }
}
