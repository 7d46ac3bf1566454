/*
 * Marker interface with no methods, implemented by MainActivityInteractorImlp.
 */
package de.velrovan.com.photoapp;

public interface IMainActivityInteractor {

}
