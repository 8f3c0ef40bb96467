/*
 * Draws a map view that follows a position along a route. begin() takes each position token,
 * decides whether the move justifies a redraw, and then steps a state machine: it sets heading and
 * view extent, queries roads, paints them by class, and adds the route, the highlighted stretch
 * between two tracked points, an arrow, icons, a cursor and labels. Tracked points arrive through
 * applyHints as snapshots, and begin copies them into the live nearTrack/farTrack pair only when
 * the position calls for it. Per-frame marks in the shared payload flags (on route, already drawn,
 * highlighted) are set by renderFrame and read by its drawing passes. reset() creates the image
 * cache that cacheImages needs.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

final class RouteCanvas extends ViewBase {
 /**
  * Step of the frame state machine in begin. 0 sets orientation and extent, 1 leads to 2, 2
  * queries roads, 3 renders, 4 adds icons, cursor and labels, and 9 finishes. It is -1 after
  * resetState or a thrown error.
  */
 private int state;
 private int counter;
 private int restarts = 0;
 /**
  * Live pair of tracked route points. The highlight runs from nearTrack to farTrack, and their
  * distances steer the view extent in begin. A linkId of 0 means empty.
  */
 private Track nearTrack = new Track();
 private Track farTrack = new Track();
 /**
  * Snapshots filled by applyHints. begin copies them into nearTrack/farTrack only when wasMoving
  * is set, so a new hint takes effect at that point rather than at once.
  */
 private Track nearSnapshot = new Track();
 private Track farSnapshot = new Track();
 /**
  * speedLimit as it was when the snapshots were last copied in. While positive, begin keeps speed
  * from dropping below it.
  */
 private int savedLimit;
 private int speedLimit;
 private Candidate candidate = new Candidate();
 private int heading;
 private int maxSpeed;
 private int baseSpeed;
 /**
  * Span of the view in map units along its vertical axis, derived each frame in state 0.
  */
 private int speed;
 /**
  * Distance at the previous tracked frame, or -1 when there is none. The slowdown in begin uses
  * the change since then.
  */
 private int lastDistance = -1;
 /**
  * Link the position is on, taken from Token.kind. It is 0 when no route is followed.
  */
 private int targetId;
 private int prevY;
 private int distance;
 private int bearing;
 private int anchorX;
 private int anchorY;
 private Hashtable imageCache;
 private boolean dragging;
 private boolean tracking;
 private boolean turning;
 private boolean searching;
 private boolean touchMode;
 private boolean hasNearbyTarget;

 RouteCanvas(int width, int height) {
  super(width, height, false);
 }

 final void reset() {
  super.reset();
  this.nearSnapshot.markSize = 0;
  this.nearTrack.markSize = 0;
  this.nearSnapshot.markStyle = 0;
  this.nearTrack.markStyle = 0;
  this.farSnapshot.markSize = 0;
  this.farTrack.markSize = 0;
  this.farSnapshot.markStyle = 0;
  this.farTrack.markStyle = 0;
  // Defaults that computeLimits later rescales for screen shape and perspective.
  this.maxSpeed = 500;
  this.baseSpeed = 160;
  this.computeLimitsDefaults();
  // A fresh cache, so pixel arrays read from earlier images are dropped here.
  this.imageCache = new Hashtable();
  this.resetState();
 }

 /**
  * Returns per-route state to its start. searching is set true so that renderFrame treats the
  * target link as not yet found.
  */
 private final void resetState() {
  this.state = -1;
  this.counter = 0;
  // speed and lastDistance of -1 mark that no frame has been computed yet. The first tracked frame
  // starts from there, and the clamp lifts speed to at least baseSpeed.
  this.speed = -1;
  this.lastDistance = -1;
  this.targetId = 0;
  // The renderer may not exist yet. When it does, its view is put back to the configured origin
  // and zoom.
  if (this.renderer != null) {
   Renderer rend = this.renderer;
   rend.resetView(((BaseSettings) this.settings).originX, ((BaseSettings) this.settings).originY, this.settings.zoom);
  }

  this.nearTrack.clear();
  this.farTrack.clear();
  this.nearSnapshot.clear();
  this.farSnapshot.clear();
  this.dragging = false;
  this.tracking = false;
  this.searching = true;
  this.touchMode = false;
  this.error = null;
 }

 /**
  * Recomputes the speed bounds after the base class sets the layout. Without perspective on a
  * 240x320 screen, baseSpeed becomes 160*320/240 = 213. With perspective, maxSpeed is 550 and
  * baseSpeed grows by height/innerHeight. Either way baseSpeed is capped at 320.
  */
 final int computeLimits(boolean isTouch, int screenW) {
  int result = super.computeLimits(isTouch, screenW);
  Settings settings = (Settings) this.settings;
  this.maxSpeed = 500;
  this.baseSpeed = 160;
  this.nearTrack.markSize = this.nearSnapshot.markSize = settings.routeWidth;
  // The near marks use routeWidth for both size and style, while the far marks take their own
  // settings.
  this.nearTrack.markStyle = this.nearSnapshot.markStyle = this.nearTrack.markSize;
  this.farTrack.markSize = this.farSnapshot.markSize = settings.endMarkSize;
  this.farTrack.markStyle = this.farSnapshot.markStyle = settings.endMarkStyle;
  if (this.perspective) {
   this.maxSpeed = this.maxSpeed * 110 / 100;
   if (this.innerHeight < this.height) {
    this.baseSpeed = this.baseSpeed * this.height / this.innerHeight;
   }
  } else if (this.width < this.height) {
   this.baseSpeed = this.baseSpeed * this.height / this.width;
  }

  if (this.baseSpeed > 320) {
   this.baseSpeed = 320;
  }

  return result;
 }

 /**
  * Handles one position token, or null to redraw at the last position, and draws a frame unless
  * the move is too small. skipProject skips resetHeading and makes renderFrame stop after marking
  * the route flags.
  */
 final void begin(Token tp, CursorState targetInfo, boolean touchFlag, boolean skipProject) {
  this.error = null;
  this.counter = 0;
  // Without a token the touch mode stays as it was and dragging is cleared, which forces the
  // redraw below.
  if (tp == null) {
   touchFlag = this.touchMode;
   this.dragging = false;
  }

  if (this.touchMode != touchFlag) {
   this.dragging = false;
   // Leaving touch mode starts speed at four thirds of baseSpeed, so 160 becomes 213.
   if (!touchFlag) {
    this.speed = this.baseSpeed << 2;
    this.speed /= 3;
   }
  }

  this.touchMode = touchFlag;
  // In touch mode skipProject is ignored and auto-centering is switched off.
  if (this.touchMode) {
   skipProject = false;
   super.setAutoCenter(false);
  }

  try {
   this.payload.clear();
   boolean needsUpdate = true;
   int matchStatus;
   int pos;
   // A redraw can be skipped only after a drawn frame (dragging set) and only while status is 2.
   if (tp != null && this.dragging && this.status == 2) {
    if (this.touchMode) {
     matchStatus = tp.x - this.anchorX;
     pos = tp.y - this.anchorY;
     // Touch moves under about 7 pixels are ignored: dx=5 and dy=4 give 41, below 50.
     if (matchStatus * matchStatus + pos * pos < 50) {
      needsUpdate = false;
     }
    } else if (tp.kind != 0) {
     // On the same link, a redraw happens only when the position advanced more than 5 or the
     // bearing turned more than 3 degrees. A token on another link always redraws, and one with
     // kind 0 never does.
     if (tp.kind == this.targetId) {
      pos = tp.position - this.prevY;
      int bearingDiff = this.bearing - tp.bearing;
      if (bearingDiff < 0) {
       bearingDiff = -bearingDiff;
      }

      // Folds the difference onto 0..180: bearings 350 and 10 give 340, then 20.
      if (bearingDiff > 180) {
       bearingDiff = 360 - bearingDiff;
      }

      needsUpdate = pos > 5 || bearingDiff > 3;
     }
    } else {
     needsUpdate = false;
    }
   }

   // The skipped case still closes the update, as the normal path does at the end.
   if (!needsUpdate) {
    super.endUpdate();
    return;
   }

   this.targetInfo = targetInfo;
   if (!skipProject) {
    ++this.restarts;
   }

   this.error = null;
   this.state = 0;
   // The token fields are stored only here, so a skipped token leaves the anchors of the last
   // drawn frame in place.
   if (tp != null) {
    this.targetId = tp.kind;
    this.prevY = tp.position;
    this.dragging = true;
    this.distance = tp.distance;
    this.bearing = tp.bearing;
    this.anchorX = tp.x;
    this.anchorY = tp.y;
   }

   this.painter.begin();
   this.frameStart = System.currentTimeMillis();

   boolean done = false;
   // Runs states in order until the terminal branch has called finishFrame.
   do {
    long frameTime = this.frameStart;
    switch (this.state) {
     case 0: {
      if (!skipProject) {
       // resetHeading runs only when the frame will be painted.
       this.resetHeading();
      }

      this.prepareFrame();
      if (this.touchMode) {
       this.heading = 0;
       this.tracking = false;
      } else {
       // In route mode the heading eases toward the token bearing instead of jumping. This needs a
       // previous tracked frame and a way that loads for the target link.
       int heading_ = this.bearing;
       if (this.tracking) {
        matchStatus = this.source.loadWay(this.targetId, this.way);
        if (matchStatus == 1) {
         int turnRate = Params.maxTurnStep;
         int offsetDir = 1;
         // pos is the turn angle and offsetDir its side. Heading 100 and bearing 40 give 60 with
         // offsetDir 1. Heading 10 and bearing 350 give 340, which folds to 20 with offsetDir
         // flipped to 1.
         pos = this.heading - heading_;
         if (pos < 0) {
          pos = -pos;
          offsetDir = 0;
         }

         if (pos > 180) {
          pos = 360 - pos;
          offsetDir = offsetDir == 0 ? 1 : 0;
         }

         // On class 4 ways the step is two thirds of maxTurnStep, then raised by half or doubled
         // depending on turn side and isHighDetail. A maxTurnStep of 30 gives 20, then 30 or 40.
         if (((Road) this.way).roadClass == 4) {
          turnRate <<= 1;
          turnRate /= 3;
          if (this.source.isHighDetail()) {
           if (offsetDir != 0) {
            turnRate += turnRate >> 1;
           } else {
            turnRate <<= 1;
           }
          } else if (offsetDir == 0) {
           turnRate += turnRate >> 1;
          } else {
           turnRate <<= 1;
          }
         }

         int nextOffset = heading_;
         // Turns of 10 degrees or less, or of 170 or more, snap to the bearing. Other turns move
         // 10 plus half the excess, capped by turnRate: 60 degrees moves 35, so heading 100 goes
         // to 65, and heading 10 toward 350 goes to 355.
         if (pos > 10 && pos < 170) {
          int unitDistance = 10 + (pos - 10 >> 1);
          if (unitDistance > turnRate) {
           unitDistance = turnRate;
          }

          if (offsetDir != 0) {
           nextOffset = this.heading - unitDistance;
           if (nextOffset < 0) {
            nextOffset += 360;
           }
          } else {
           nextOffset = this.heading + unitDistance;
           if (nextOffset >= 360) {
            nextOffset -= 360;
           }
          }
         }

         this.heading = nextOffset;
         this.turning = false;
        } else {
         this.heading = heading_;
         this.turning = true;
        }
       } else {
        this.heading = heading_;
        this.turning = true;
       }

       // Setting tracking makes the next frame ease from this heading.
       this.tracking = true;
      }

      this.setOrientation(this.heading, this.anchorX, this.anchorY);
      Settings cfg = (Settings) this.settings;
      // In route mode speed follows the tracked points. It shrinks while the position is near
      // nearTrack, grows by speedStep elsewhere, and is clamped at the end.
      if (!this.touchMode && this.targetId != 0) {
       int wasMoving = 0;
       byte threshold = 68;
       matchStatus = this.maxSpeed * threshold / 100;
       pos = 0;
       int unitDistance;
       // wasMoving asks for the snapshots to be copied into the live tracks. Here that happens
       // when the live near track is empty, or when distance minus the snapshot's distance is
       // under 120 and the snapshot differs from the live track in link or distance.
       if (this.nearSnapshot.linkId != 0) {
        boolean needsRegen = false;
        if (this.nearTrack.linkId == 0) {
         needsRegen = true;
        } else {
         unitDistance = this.distance - this.nearSnapshot.distance;
         if (unitDistance < 120 || unitDistance < matchStatus && this.nearTrack.linkId == 0) {
          if (this.nearTrack.linkId != this.nearSnapshot.linkId) {
           needsRegen = true;
          } else if (this.nearTrack.distance != this.nearSnapshot.distance) {
           needsRegen = true;
          }
         }
        }

        if (needsRegen) {
         wasMoving = 1;
        }
       }

       // safeSpeed is 68% of the current speed, so 330 gives 224.
       byte speedFactor = 68;
       int safeSpeed = this.speed * speedFactor / 100;
       // pos becomes 2 when distance is at least the far track's and within 50 below the near
       // track's. It becomes 1 when distance exceeds the near track's by less than safeSpeed, and
       // stays 0 otherwise.
       if (this.nearTrack.linkId != 0) {
        if (this.distance <= this.nearTrack.distance) {
         if (this.distance >= this.farTrack.distance && this.distance > this.nearTrack.distance - 50) {
          pos = 2;
         }
        } else {
         unitDistance = this.distance - this.nearTrack.distance;
         if (unitDistance < safeSpeed) {
          pos = 1;
         }
        }
       }

       int adjustment;
       if (pos > 0) {
        // The slowdown is 83% of the drop in distance since the last frame, so a drop of 100 takes
        // 83 off. Without a previous frame it takes 25.
        if (this.lastDistance >= 0) {
         adjustment = this.lastDistance - this.distance;
         adjustment = adjustment * 83 / 100;
         this.speed -= adjustment;
        } else {
         this.speed -= 25;
        }
       } else if (this.nearTrack.linkId == 0) {
        this.speed += cfg.speedStep;
       } else if (this.distance <= this.farTrack.distance) {
        this.speed += cfg.speedStep;
        if (this.distance < this.farTrack.distance - 10) {
         wasMoving = 1;
        } else if (this.nearSnapshot.linkId != this.nearTrack.linkId && this.nearTrack.linkId != 0 && this.distance - this.speed + cfg.speedStep < this.nearSnapshot.distance) {
         wasMoving = 1;
        }
       }

       if (wasMoving != 0) {
        // An empty snapshot clears the live tracks and the saved limit instead.
        if (this.nearSnapshot.linkId != 0) {
         this.nearTrack.copyFrom(this.nearSnapshot);
         this.farTrack.copyFrom(this.farSnapshot);
         this.savedLimit = this.speedLimit;
        } else {
         this.nearTrack.clear();
         this.farTrack.clear();
         this.savedLimit = 0;
        }
       }

       // Above maxSpeed the value is capped. Otherwise it is raised to savedLimit when one is set,
       // and then to baseSpeed, so a savedLimit under baseSpeed has no effect.
       if (this.speed > this.maxSpeed) {
        this.speed = this.maxSpeed;
       } else {
        if (this.savedLimit > 0 && this.speed < this.savedLimit) {
         this.speed = this.savedLimit;
        }

        if (this.speed < this.baseSpeed) {
         this.speed = this.baseSpeed;
        }
       }

       this.lastDistance = this.distance;
      } else if (this.touchMode) {
       this.speed = this.maxSpeed;
      } else {
       this.speed = this.baseSpeed + this.maxSpeed >> 1;
      }

      // q is the share of the span placed on the maxY side of the center. It is 73% in route mode,
      // scaled by tiltPercent under perspective, and 50% in touch mode.
      int q;
      if (this.touchMode) {
       q = 50;
      } else {
       q = 73;
       if (this.perspective) {
        q = q * this.tiltPercent / 100;
       }
      }

      // With speed 330 and q 73, maxY is centerY + 240 and minY is centerY - 90. On a 240x320
      // screen the half width is 330*240/640 = 123, which keeps the screen's aspect.
      int si = this.speed * q / 100;
      int below = this.speed - si;
      this.maxY = this.centerY + si;
      this.minY = this.centerY - below;
      int halfWidth = this.speed * this.width / (this.height << 1);
      this.minX = this.centerX - halfWidth;
      this.maxX = this.centerX + halfWidth;
      this.applyBounds();
      this.state = 2;
      break;
     }
     case 1:
      this.state = 2;
      break;
     case 2: {
      long t0 = frameTime;
      Payload pk = this.payload;
      pk.setQuery(2, 1);
      this.queryCount = this.source.queryRoads(this.payload);
      this.afterQuery(t0);
      // A query that returns no roads ends the frame with status 0.
      if (this.queryCount > 0) {
       this.state = 3;
      } else {
       this.state = 9;
       this.status = 0;
      }
      break;
     }
     case 3:
      // renderFrame returns false when skipProject is set, which ends the frame after the route
      // flags are marked.
      if (this.renderFrame(frameTime, skipProject)) {
       this.state = 4;
       break;
      }

      this.state = 9;
      break;
     case 4:
      // Icons, cursor and labels are added only when no error occurred and the payload is not
      // empty.
      if (this.error == null && this.payload.count > 0) {
       if (this.iconsEnabled) {
        this.cacheImages();
       }

       if (this.touchMode) {
        this.drawFreeCursor(this.anchorX, this.anchorY, ((BaseSettings) this.settings).cursorSize);
       } else {
        int cursorHeading;
        if (this.turning) {
         cursorHeading = this.heading;
        } else {
         cursorHeading = this.bearing;
        }

        this.drawCursor(this.anchorX, this.anchorY, cursorHeading);
       }

       if (this.labelsEnabled) {
        Planner pC = this.planner;
        pC.setAnchor(this.projX, this.projY, this.cursorX, this.cursorY);
        this.planner.layout();
       }
      }

      // dragging records that a frame was drawn, which enables the move threshold on the next
      // token.
      this.dragging = true;
      this.state = 9;
      // falls through
     default:
      // Every path through the switch ends here once, so finishFrame and the counter increment run
      // for each frame that got this far.
      this.finishFrame(this.error, skipProject);
      ++this.counter;
      done = true;
      break;
    }
   } while (!done);

   this.painter.end();
  } catch (Throwable t) {
      t.printStackTrace();
      this.state = -1;
      this.error = t;
      this.status = -1;
  }

  super.endUpdate();
 }

 /**
  * Draws icons from an icon query at their projected positions. Each image's pixels are read once
  * and reused by imageId through imageCache.
  */
 private final void cacheImages() {
  Payload pk = this.payload;
  pk.setQuery(11, 0);
  if (this.source.queryIcons(this.payload) > 0) {
   // The loop stops as soon as status leaves 1.
   for(int i = 0; i < this.payload.count && this.status == 1; ++i) {
    int t = this.payload.ids[i];
    int result = this.source.loadSprite(t, this.sprite);
    if (result == 1) {
     this.project(((MapPoint) this.sprite).mapX, this.sprite.mapY, true);
     int x = this.projX;
     int y = this.projY;
     boolean onscreen = true;
     int ymin = 0;
     // Under perspective, icons projected up to a quarter of the height above the top edge pass
     // this check, for example y = -60 on a 320-high screen. projectPerspective then decides.
     if (this.perspective) {
      ymin = -(this.height >> 2);
     }

     if (y <= ymin || y >= this.height) {
      onscreen = false;
     }

     if (onscreen) {
      if (this.perspective) {
       // A true result from projectPerspective skips the icon.
       if (this.projectPerspective(x, y)) {
        continue;
       }

       x = this.projX;
       y = this.projY;
      }

      this.sprite.screenX = x;
      this.sprite.screenY = y;
      Sprite sp = this.sprite;
      Image im = this.images.getIcon(sp.imageId, false);
      boolean loaded;
      if (im == null) {
       loaded = false;
      } else {
       sp.width = im.getWidth();
       sp.height = im.getHeight();
       // An entry is filled with getRGB once and then shared by every later sprite with that
       // imageId.
       Integer ii = new Integer(sp.imageId);
       sp.pixels = (int[]) this.imageCache.get(ii);
       if (sp.pixels == null) {
        sp.pixels = new int[sp.width * sp.height];
        im.getRGB(sp.pixels, 0, sp.width, 0, 0, sp.width, sp.height);
        this.imageCache.put(ii, sp.pixels);
       }

       loaded = true;
      }

      if (loaded) {
       this.renderer.drawSprite(this.sprite);
      }
     }
    }
   }
  }

 }

 /**
  * Marks the route links in the payload and then, unless silent, paints roads by class, a
  * far-track label, the route, the highlight, the arrow and the overlays. It returns false only
  * when silent.
  */
 private final boolean renderFrame(long beginTime, boolean silent) {
  Settings settings = (Settings) this.settings;
  this.counter = 0;
  if (!this.touchMode) {
   this.searching = true;
   // Links whose distance is under distance - 100, with a floor of 5, end the walk. A distance of
   // 300 gives 200.
   int coverageLimit = this.distance - 100;
   if (coverageLimit < 5) {
    coverageLimit = 5;
   }

   int newTarget = 0;
   int nearbyId = 0;
   int testId = this.routeStart;
   this.routeStart = 0;

   // walk back along the route to find the first link that is still loaded
   while (testId != 0) {
    // routeStart ends as the first link of the last unbroken run of loaded links before the
    // target. A link missing from the payload resets it.
    if (this.payload.indexOf(testId) >= 0) {
     if (this.routeStart == 0) {
      this.routeStart = testId;
     }
    } else {
     this.routeStart = 0;
    }

    if (testId == this.targetId) {
     this.searching = false;
     break;
    }

    // newTarget records the link whose next is the target link.
    if (this.source.loadLink(testId, this.branch) == 1) {
     if (this.branch.distance < coverageLimit) {
      testId = 0;
      continue;
     }

     if (this.branch.next == this.targetId) {
      newTarget = testId;
     }

     testId = this.branch.next;
     continue;
    }

    testId = 0;
   }

   // When the walk did not reach the target link, the live tracks are cleared.
   if (this.searching) {
    this.nearTrack.clear();
    this.farTrack.clear();
   }

   if (this.routeStart == 0 || this.searching) {
    this.routeStart = this.targetId;
   }

   this.hasNearbyTarget = false;
   // The far track counts as nearby only when its point lies strictly inside the bounds set in
   // begin.
   if (this.farTrack.linkId != 0 && this.farTrack.x > this.minX && this.farTrack.x < this.maxX && this.farTrack.y > this.minY && this.farTrack.y < this.maxY) {
    this.hasNearbyTarget = true;
    nearbyId = this.farTrack.linkId;
   }

   boolean highlight;
   // highlight switches on at newTarget or the target link and off at the nearby far-track link;
   // with no newTarget it starts on. For a route A, B (newTarget), C (target), D (far link), only
   // B and C are flagged.
   if (newTarget == 0) {
    highlight = true;
   } else {
    highlight = false;
    if (newTarget == nearbyId || this.targetId == nearbyId) {
     nearbyId = 0;
    }
   }

   testId = this.routeStart;
   int pathIndex;
   do {
    pathIndex = this.payload.indexOf(testId);
    if (pathIndex >= 0) {
     // The low four bits hold the road class, and classWidths is indexed from class 1.
     int roadClass = this.payload.flags[pathIndex] & 0xf;
     int classWidth = settings.classWidths[roadClass - 1];
     if (this.source.loadLink(testId, this.branch) != 1) {
      pathIndex = -1;
     } else {
      // 0x2000000: on route, 0x1000000: already drawn, 0x100000: highlighted
      int newFlags = 33554432;
      // Roads no wider than the route are marked drawn, so the class passes skip them and only the
      // route pass draws them.
      if (classWidth <= settings.routeWidth) {
       newFlags |= 0x1000000;
      }

      if (highlight) {
       if (testId == nearbyId) {
        highlight = false;
       }
      } else if (testId == newTarget || testId == this.targetId) {
       highlight = true;
      }

      if (highlight) {
       newFlags |= 0x100000;
      }

      this.payload.markFlags(pathIndex, newFlags);
      testId = this.branch.next;
     }
    }
   } while (pathIndex >= 0);
  }

  ++this.counter;
  // In silent mode only the flags are set.
  if (silent) {
   return false;
  }

  this.planner.configure(settings);
  this.clearScreen(settings.backgroundColor, ((BaseSettings) settings).groundColor);
  this.clipper.extent = ((BaseSettings) settings).cursorSize << 1;
  this.clipper.margin = this.clipMargin;
  this.counter = 100;

  // Classes are painted from 6 down to 1, so class 1 ends up on top.
  for (int roadClass = 6; roadClass >= 1; --roadClass) {
   int styleIndex = roadClass - 1;
   this.painter.setStyle(settings.classWidths[styleIndex], settings.classFills[styleIndex], settings.classOutlines[styleIndex]);
   int count = this.payload.count;
   for (int index = 0; index < count && this.status == 1; ++index) {
    int flags = this.payload.flags[index];
    if ((flags & 0xf) == roadClass && (flags & 0x1000000) == 0) {
     this.painter.startBatch(true);
     int wayId = this.payload.ids[index];
     chain: {
      // Ways flagged 0x40 are drawn as chains. Each step marks a way, follows the first same-class
      // neighbor that also has 0x40, and stops when none is left or status leaves 1.
      if ((flags & 0x40) != 0) {
       int chainId = wayId;
       this.payload.markFlags(index, 16777216);
       if (this.source.loadLink(chainId, this.branch) == 1) {
        // A link with no next is walked from its negated id instead.
        if (this.branch.next == 0) {
         chainId = -chainId;
         if (this.source.loadLink(chainId, this.branch) != 1) {
          break chain;
         }
        }

        do {
         if (this.source.loadWay(chainId, this.way) == 1) {
          ++this.wayCount;
          this.pointCount += this.way.pointCount;
          this.way.bind(chainId);
          this.way.transform(this.centerX, this.centerY, this.m00, this.m01, this.m10, this.m11);
          this.way.draw(this.clipper, this.painter);
         }

         chainId = 0;
         int n = 0;
         while (n < this.branch.neighborCount) {
          int neighborId = ((Node) this.branch).neighbors[n];
          int neighborIndex = this.payload.indexOfInClass(neighborId, roadClass);
          if (neighborIndex < 0 || (this.payload.flags[neighborIndex] & 0x40) == 0) {
           ++n;
           continue;
          }

          this.payload.markFlags(neighborIndex, 16777216);
          if (this.source.loadLink(neighborId, this.branch) == 1) {
           chainId = neighborId;
          }
          break;
         }
        } while (chainId != 0 && this.status == 1);
       }
      } else if ((flags & 0x10) == 0) {
       this.drawChain(index, wayId, roadClass);
      } else if ((flags & 0x20) == 0) {
       this.drawChain(index, -wayId, roadClass);
      } else if ((wayId = this.resolveDirection(wayId, roadClass)) != 0) {
       this.drawChain(index, wayId, roadClass);
      }
     }

     // wayId is 0 only when resolveDirection found nothing, and then there is nothing to flush.
     if (wayId != 0) {
      this.painter.flush();
     }
    }
   }

   // A second sweep draws any way of this class still unmarked. It searches from the slot after
   // the last one found, until no slot is found or status leaves 1.
   int index = 0;
   while (true) {
    int found = -1;
    for (int k = index; k < this.payload.count; ++k) {
     int flags = this.payload.flags[k];
     if ((flags & 0xf) == roadClass && (flags & 0x1000000) == 0) {
      found = k;
      break;
     }
    }

    index = found;
    if (found >= 0) {
     int wayId = this.payload.ids[index];
     this.painter.startBatch(true);
     this.drawChain(index, wayId, roadClass);
     this.painter.flush();
     ++index;
    }

    if (index < 0 || this.status != 1) {
     break;
    }
   }
  }

  ++this.counter;
  // The far track's way gets a planner label slot only when it is nearby, fewer than 10 slots are
  // used, and the way has a label.
  if (this.hasNearbyTarget && this.farTrack.linkId != 0) {
   Planner planner = this.planner;
   Track target = this.farTrack;
   if (planner.used < 10) {
    int linkId = target.linkId;
    if (planner.source.loadWay(linkId, planner.way) == 1) {
     planner.way.bind(linkId);
     planner.source.loadNames(planner.way);
     Track slot = planner.slots[planner.used];
     NameInfo name;
     if ((name = planner.way.label()) != null) {
      slot.copyFrom(target);
      slot.age = 0;
      slot.rank = name.rank;
      slot.offset = 0;
      slot.visible = 1;
      planner.used++;
      planner.topRank = slot.rank;
     }
    }
   }
  }

  if (!this.touchMode) {
   if (this.status == 1) {
    this.painter.setStyle(settings.routeWidth, settings.routeFill, settings.routeOutline);
    this.painter.setRounded(false);
    this.painter.startBatch(true);
    // The route walk stops when way.draw returns 15 for the fourth time, when a way or link fails
    // to load, or when a link is not in the payload.
    int fullDraws = 3;
    int linkId = this.routeStart;
    // dad is -2 before the target link and becomes 2 there. Labels are added while it is nonzero,
    // and after the target each link that adds labels lowers it, so labeling ends after two such
    // links.
    int dad = -2;
    int routeIndex;
    do {
     if (linkId == this.targetId) {
      dad = -dad;
     }

     if ((routeIndex = this.payload.indexOf(linkId)) >= 0) {
      if (this.source.loadWay(linkId, this.way) != 1) {
       break;
      }

      ++this.wayCount;
      this.pointCount += this.way.pointCount;
      this.way.bind(linkId);
      this.way.transform(this.centerX, this.centerY, this.m00, this.m01, this.m10, this.m11);
      if (this.way.draw(this.clipper, this.painter) == 15 && --fullDraws < 0 || this.source.loadLink(linkId, this.link) != 1) {
       break;
      }

      if (this.source.isMarked(linkId)) {
       this.flaggedLink = linkId;
      }

      if (this.labelsEnabled && dad != 0) {
       // Side branches flagged 0x40 get labels through addSideLabels, unless the route way has
       // class 4.
       boolean roundabout = ((Road) this.way).roadClass == 4;
       int descCount = this.planner.count();

       for (int i1 = 0; i1 < this.link.neighborCount; ++i1) {
        int exId = ((Node) this.link).neighbors[i1];
        int ibx = this.payload.indexOf(exId);
        if (ibx >= 0) {
         int designed = this.payload.flags[ibx];
         if ((designed & 64) != 0) {
          if (!roundabout) {
           this.addSideLabels(exId);
          }
         } else {
          boolean pathWasLoaded = false;
          // Other neighbors are labelled only on highlighted route links, when they lack flag 0x80
          // and are neither the next link nor this link negated.
          if (routeIndex >= 0 && routeIndex < this.payload.count) {
           pathWasLoaded = (1048576 & this.payload.flags[routeIndex]) != 0;
          }

          if (pathWasLoaded && (designed & 128) == 0 && exId != this.link.next && exId != -linkId) {
           this.planner.addLabel(exId, linkId, 2);
          }
         }
        }
       }

       if (dad > 0 && this.planner.count() > descCount) {
        --dad;
       }
      }

      linkId = this.link.next;
     }
    } while (routeIndex >= 0 && this.status == 1);

    this.painter.flush();
    ++this.counter;
   }

   if (this.status == 1) {
    this.drawHighlight(settings);
    ++this.counter;
   }
  }

  this.placeArrow(settings);
  ++this.counter;
  this.drawOverlays(settings.routeWidth >> 1);
  if (this.perspective) {
   this.drawHorizonFade(settings);
  }

  this.endFrame(beginTime);
  return true;
 }

 /**
  * Follows a branch away from the route through neighbors flagged 0x40 and labels plain neighbors
  * with kind 3. depth counts neighbors checked, not hops, so at most 8 are considered. The walk
  * stops at a neighbor outside the payload, at a route link, or at a link that fails to load.
  */
 private final void addSideLabels(int targetId) {
  int brId = targetId;
  int depth = 8;

  while (depth > 0 && brId != 0) {
   if (this.source.loadLink(brId, this.branch) != 1) {
    depth = -1;
   }

   brId = 0;

   for (int k = 0; depth > 0 && k < this.branch.neighborCount; ++k) {
    int anchorId = ((Node) this.branch).neighbors[k];
    int index = this.payload.indexOf(anchorId);
    if (index < 0) {
     depth = -1;
    } else if (anchorId != targetId && anchorId != -targetId && anchorId != this.branch.prev && anchorId != -this.branch.prev) {
     int pathData = this.payload.flags[index];
     if ((pathData & 33554432) != 0) {
      depth = -1;
     } else if ((pathData & 64) != 0) {
      // If several neighbors carry 0x40, the walk continues from the last one checked.
      brId = anchorId;
     } else {
      this.planner.addLabel(anchorId, 0, 3);
     }

     --depth;
    }
   }
  }

 }

 /**
  * Draws the route stretch from the near tracked point to the far one in highlight colors,
  * following link.next from the near track's link, and puts the end mark at the far point.
  */
 private final void drawHighlight(Settings settings) {
  Track crossX = this.nearTrack;
  Track crossY = this.farTrack;
  // With no live near track, the snapshots are used if their near link is loaded.
  if (crossX.linkId == 0 && this.payload.indexOf(this.nearSnapshot.linkId) >= 0) {
   crossX = this.nearSnapshot;
   crossY = this.farSnapshot;
  }

  if (crossX.linkId != 0 && crossY.linkId != 0) {
   // Nothing is drawn when neither end link is in the payload.
   if (this.payload.indexOf(crossX.linkId) < 0 && this.payload.indexOf(crossY.linkId) < 0) {
    return;
   }

   Track prevTrack = crossX;
   Track lastTrack = null;
   int newId = crossX.linkId;
   this.painter.setStyle(settings.routeWidth, settings.highlightFill, settings.highlightOutline);
   this.painter.setRounded(false);
   this.painter.startBatch(true);

   while (this.source.loadWay(newId, this.way) == 1) {
    this.way.linkId = newId;
    this.way.transform(this.centerX, this.centerY, this.m00, this.m01, this.m10, this.m11);
    if (newId == crossY.linkId) {
     lastTrack = crossY;
    }

    // draws only the part of the way between the two tracked points
    if (this.way.pointCount > 1) {
     int remaining = this.way.pointCount;
     int step;
     int idx;
     int lastIdx;
     // A negative link id walks the points backward, from the last to the first.
     if (this.way.linkId < 0) {
      step = -1;
      idx = remaining - 1;
      lastIdx = 0;
     } else {
      step = 1;
      idx = 0;
      lastIdx = remaining - 1;
     }

     int walked = 0;
     // On the first way the walk starts at the near track's point index, and the first segment is
     // cut at its fraction.
     if (prevTrack != null) {
      remaining -= prevTrack.pointIndex;
      idx += step * prevTrack.pointIndex;
      walked = prevTrack.pointIndex;
     }

     this.clipper.addPoint(((Polyline) this.way).xs[idx], this.way.ys[idx], false);
     while (--remaining > 0) {
      idx += step;
      this.clipper.addPoint(((Polyline) this.way).xs[idx], this.way.ys[idx], true);
      if (prevTrack != null) {
       this.clipper.cutAt(prevTrack.fraction, 0, true);
      }

      // On the far track's way, the segment at its point index is cut at its fraction and the walk
      // ends there. lastIdx moves so that the final addPoint closes the line.
      if (lastTrack != null && walked == lastTrack.pointIndex) {
       this.clipper.cutAt(lastTrack.fraction, 0, false);
       remaining = 0;
       lastIdx = idx;
      }

      prevTrack = null;
      ++walked;
      // Clipped segments are skipped. A gap from the previous point makes the painter flush and
      // start a new line.
      if (!this.clipper.isClipped()) {
       if (this.painter.needsMove(this.clipper.fromX, this.clipper.fromY)) {
        this.painter.flush();
        this.painter.addPoint(this.clipper.fromX, this.clipper.fromY, false);
       }

       this.painter.addPoint(this.clipper.toX, this.clipper.toY, idx == lastIdx);
      }
     }

     this.clipper.finish();
    }

    prevTrack = null;
    // Until the far track's way is reached the walk follows link.next. A failed load or a next of
    // 0 stops it.
    if (lastTrack == null) {
     if (this.source.loadLink(newId, this.link) == 1) {
      newId = this.link.next;
     } else {
      newId = 0;
     }
    } else {
     newId = 0;
    }

    if (newId == 0) {
     break;
    }
   }

   // A walk that ends before the far track draws the stretch it walked, without the end mark.
   if (lastTrack == null) {
    this.painter.flush();
    return;
   }

   // Under perspective the mark grows or shrinks by a quarter depending on its screen row. With
   // height 320 the slice is 10, so when lastY is under 230 a size of 8 becomes 10, and when it is
   // over 290 it becomes 6.
   int size = lastTrack.markSize;
   int style = lastTrack.markStyle;
   if (this.perspective) {
    int slice = this.height >> 5;
    if (this.painter.lastY < slice * 23) {
     size += size >> 2;
    } else if (this.painter.lastY > slice * 29) {
     size -= size >> 2;
    }
   }

   this.painter.drawEndMark(size, style);
  }

 }

 /**
  * Draws a way and continues through connected ways of the same class, marking each as drawn; a
  * negative parentId runs the way reversed. nextConnected gets the direction of the last segment
  * in map coordinates before transform, and a 0 result ends the chain.
  */
 private final void drawChain(int target, int parentId, int roadClass) {
  int result = this.source.loadWay(parentId, this.way);
  int count = this.payload.count;

  while (target >= 0 && target < count && result == 1 && this.status == 1) {
   this.payload.markFlags(target, 16777216);
   ++this.wayCount;
   this.pointCount += this.way.pointCount;
   int childX = 0;
   int childY = 0;
   if (this.way.pointCount > 1) {
    // Going forward, the direction is the last point minus the one before it. Going reversed, it
    // is the first point minus the second, so xs of 10 and 14 give -4.
    if (parentId > 0) {
     int dy = this.way.pointCount - 1;
     childX = ((Polyline) this.way).xs[dy] - ((Polyline) this.way).xs[dy - 1];
     childY = this.way.ys[dy] - this.way.ys[dy - 1];
    } else {
     childX = ((Polyline) this.way).xs[0] - ((Polyline) this.way).xs[1];
     childY = this.way.ys[0] - this.way.ys[1];
    }
   }

   this.way.linkId = parentId;
   this.way.transform(this.centerX, this.centerY, this.m00, this.m01, this.m10, this.m11);
   this.way.draw(this.clipper, this.painter);
   target = -1;
   // The loop also ends when the next index falls outside the payload or status leaves 1.
   if (this.source.loadLink(parentId, this.branch) == 1 && (parentId = this.nextConnected(roadClass, parentId, childX, childY)) != 0) {
    target = this.nextIndex;
   }
  }

 }

 /**
  * Places the arrow image on the route ahead of the position and shows it only if every projected
  * check keeps it on screen. It is hidden first, so any early return leaves it hidden.
  */
 private final void placeArrow(Settings targetSettings) {
  if (Flags.showArrow && this.arrowImage != null) {
   this.arrow.hide();
   this.arrow.imageWidth = this.arrowImage.getWidth();
   this.arrow.imageHeight = this.arrowImage.getHeight();
   int currentBranchId = this.targetId;
   int targetDistance = this.distance;
   if (currentBranchId != 0 && this.source.loadLink(currentBranchId, this.branch) == 1) {
    // The lookup distance is capped at the current link's distance.
    if (targetDistance > this.branch.distance) {
     targetDistance = this.branch.distance;
    }

    if (this.source.findAhead(this.candidate, targetDistance)) {
     int aheadId = this.candidate.linkId;
     if (this.payload.indexOf(aheadId) >= 0 && this.source.loadLink(aheadId, this.branch) == 1 && this.source.loadWay(aheadId, this.way) == 1) {
      this.way.linkId = aheadId;
      int distRemaining = this.candidate.distance;
      int distGiven = this.branch.distance;
      // place gets the offset into the ahead link as its distance minus the candidate's, so 400
      // and 150 give 250.
      this.arrow.place(distGiven - distRemaining, distGiven, aheadId, this.way);
      this.project(this.arrow.mapX, this.arrow.mapY, true);
      int baseX = this.projX;
      int baseY = this.projY;
      if (baseY <= 0 || baseY >= this.height) {
       this.arrow.hide();
       return;
      }

      // The arrow is pushed off the route line by half the route width plus 5, which is 10 for
      // width 10. The last projectOffset argument is 3 or 2, and the 2 case also sets style bit
      // 128.
      int moveSegs = this.source.isHighDetail() ? 3 : 2;
      int circleSize = (targetSettings.routeWidth >> 1) + 5;
      this.projectOffset(this.arrow.dirX, this.arrow.dirY, circleSize, moveSegs);
      int arrowScreenX = baseX + this.projX;
      int arrowScreenY = baseY + this.projY;
      if (arrowScreenY <= 0 || arrowScreenY >= this.height) {
       this.arrow.hide();
       return;
      }

      if (moveSegs == 2) {
       this.arrow.style |= 128;
      }

      if (this.perspective) {
       this.projectPerspective(arrowScreenX, arrowScreenY);
       arrowScreenX = this.projX;
       arrowScreenY = this.projY;
       // Under perspective the arrow hides near the horizon. With height 320 and horizon 80 the
       // margin is 30, so rows up to 110 hide it.
       int circleInertia = this.height - this.horizon >> 3;
       if (arrowScreenY <= this.horizon + circleInertia) {
        this.arrow.hide();
        return;
       }
      }

      if (arrowScreenX <= 0 || arrowScreenX >= this.width) {
       this.arrow.hide();
       return;
      }

      this.arrow.show(arrowScreenX, arrowScreenY);
     }
    }
   }
  }
 }

 /**
  * Paints the rows from the top down to near the horizon in fadeColor, directly in the renderer's
  * pixel array, then blends 12 rows below them from nearly solid to nearly clear.
  */
 private final void drawHorizonFade(Settings cp) {
  int fadeRGB = cp.fadeColor;
  // A fadeColor of 0xFF000000 turns the fade off.
  if (fadeRGB != -16777216) {
   Renderer rend = this.renderer;
   int[] rgbData = rend.pixels;
   // Row 0 is filled and copied down totalLines times. With horizon 80 that is 71 copies, so rows
   // 0 to 71 are solid.
   int baseTotalLines = this.horizon - 10;
   if (baseTotalLines < 1) {
    baseTotalLines = 1;
   }

   int totalLines = baseTotalLines + 1;

   int k;
   for(k = 0; k < this.width; ++k) {
    rgbData[k] = fadeRGB;
   }

   int offset = this.width;

   for(k = 1; k <= totalLines; ++k) {
    System.arraycopy(rgbData, offset - this.width, rgbData, offset, this.width);
    offset += this.width;
   }

   int cRed = fadeRGB >> 16 & 255;
   int cGreen = fadeRGB >> 8 & 255;
   int cBlue = fadeRGB & 255;
   int remainingAlphaChange = 12;

   // Each blended row lowers alpha by 21, from 234 down to 3, and mixes each channel as
   // (alpha*fade + (255-alpha)*pixel) >> 8.
   int alpha = 255;
   while (remainingAlphaChange-- > 0) {
    alpha -= 21;
    int remainingWidth = this.width;

    while(remainingWidth > 0) {
     int invertedAlpha = 255 - alpha;
     int pixel = rgbData[offset];
     int oPixelRed = pixel >> 16 & 255;
     int oPixelGreen = pixel >> 8 & 255;
     int oPixelBlue = pixel & 255;
     // The channel variables are reused: pixel, oPixelRed and oPixelGreen end up holding the new
     // red, green and blue.
     pixel = alpha * cRed + invertedAlpha * oPixelRed >> 8;
     oPixelRed = alpha * cGreen + invertedAlpha * oPixelGreen >> 8;
     oPixelGreen = alpha * cBlue + invertedAlpha * oPixelBlue >> 8;
     // offset keeps running row by row, so the blended rows directly follow the solid band.
     rgbData[offset++] = pixel << 16 | oPixelRed << 8 | oPixelGreen;
     --remainingWidth;
    }
   }

  }
 }

 /**
  * Loads hint slots into the near and far snapshots and derives speedLimit from how far the far
  * snapshot lies from fua.start and fua.end. A null argument clears both snapshots and keeps
  * speedLimit.
  */
 final void applyHints(Slots fua) {
  int latOff;
  if (fua == null) {
   this.nearSnapshot.clear();
   this.farSnapshot.clear();
  } else {
   int total = fua.count;

   int ubScale;
   for(int i = 0; i < total; ++i) {
    Slot fatb = fua.items[i];
    int nodeId = fatb.id;
    // Slots whose way fails to load are skipped.
    int result = this.source.loadWay(nodeId, this.way);
    if (result == 1) {
     this.way.linkId = nodeId;
     // linkDistance stays -1 when the link does not load.
     int linkDistance = -1;
     result = this.source.loadLink(nodeId, this.link);
     if (result == 1) {
      linkDistance = this.link.distance;
     }

     // startType 3 sets the near snapshot. endType 1 sets the far one 10 before endValue, and
     // endType 2 sets it at endValue. With several slots, later ones overwrite earlier ones.
     if (fatb.startType == 3) {
      this.nearSnapshot.set(fatb.startValue, linkDistance, nodeId, this.way);
     }

     switch(fatb.endType) {
     case 1:
      latOff = fatb.endValue - 10;
      this.farSnapshot.set(latOff, linkDistance, nodeId, this.way);
      break;
     case 2:
      ubScale = fatb.endValue;
      this.farSnapshot.set(ubScale, linkDistance, nodeId, this.way);
      break;
     default:
      break;
     }
    }
   }

   // The distance to the far snapshot, taken through FixedMath.sqrt, is doubled and rescaled under
   // perspective. Above 160 it scales baseSpeed, so 240 gives 160*240/160 = 240, capped at three
   // fifths of maxSpeed (300 for 500). Otherwise speedLimit keeps its previous value.
   int aubLatOff = fua.start - this.farSnapshot.x;
   latOff = fua.end - this.farSnapshot.y;
   ubScale = aubLatOff * aubLatOff + latOff * latOff;
   ubScale = FixedMath.sqrt(ubScale) << 1;
   if (this.perspective && this.innerHeight < this.height) {
    ubScale = ubScale * this.height / this.innerHeight;
   }

   if (ubScale > 160) {
    this.speedLimit = this.baseSpeed * ubScale / 160;
    latOff = this.maxSpeed * 3 / 5;
    if (this.speedLimit > latOff) {
     this.speedLimit = latOff;
    }
   }
  }

 }

 /**
  * Keeps the image cache and the speed bounds, and resets only the per-route state.
  */
 final void restart() {
  super.restart();
  this.resetState();
 }
}
