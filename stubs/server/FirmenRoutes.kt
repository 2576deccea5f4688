// Stand-in server: the town's company directory (see PlacesRoutes): firmen, firmenMarkers,
// firmenFilter, firmenPopUp, firmenDetails.
package standin

object FirmenRoutes : PlacesRoutes("firmen", "firmen")
