/*
 * Keeps one list of cartoons for all screens for the life of the process. Readers get the list
 * object itself, and the setter swaps it outright, so a reader sees a new list only by calling the
 * getter again.
 */
package nl.renmelix.cartoonsbaseproject;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import nl.renmelix.cartoonsbaseproject.data.Cartoon;

/**
 * Holds the application-wide list of cartoons, empty until the list fragment has fetched it.
 */
public class CartoonsBaseApplication extends Application {

	private List<Cartoon> cartoonsList = new ArrayList<Cartoon>();

	public List<Cartoon> getCartoonsList() {
		return cartoonsList;
	}

	public void setCartoonsList(List<Cartoon> cartoonsList) {
		this.cartoonsList = cartoonsList;
	}
}
