package com.eltelor.dyform.writeforms;

/**
 * Marker interface for writable form fragments.
 */
public interface IWritableForm {
}
