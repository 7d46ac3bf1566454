/*
 * Empty implementation of IMainActivityInteractor, which the presenter creates at construction.
 */
package de.velrovan.com.photoapp;

public class MainActivityInteractorImlp implements IMainActivityInteractor {
}
