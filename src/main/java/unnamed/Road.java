package unnamed;

/**
 * A line of the map that is a road, of a class from 1 (the fastest) to 6; 4 is a roundabout's.
 */
class Road extends Polyline {
    int roadClass;
}
