import java.util.Random;

public class Pet
{
    private short areaX;
    private short areaY;
    private short areaWidth;
    private short areaHeight;
    
    /* random # */
    Random random = new Random();
    
    /* Pet's movement */
    public byte animTick;
    private byte moveFrames;
    private byte moveDx;
    private byte moveDy;
    private byte stepX;
    private byte stepY;
    private byte blockedEdge;
    public boolean facingRight;
    private byte maxVigor;
    private byte vigor;
    private byte heartCount;
    public short day;
    private short totalKnowledge;
    private short knowledgeMax = 120;
    
    private byte[] levels = new byte[5];
    private byte[] stats = new byte[5];    
    private int deltaX;
    private int deltaY;
    
    public Pet(short areaX, short areaY, short areaWidth, short areaHeight)    
    {    
        this.areaX = areaX;
        this.areaY = areaY;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
        // 70 is mood level 0 (normal), one below the happy threshold of 71.
        this.stats[4] = 70; //setting mood to default of 70
    }
    
    public void setMaxVigor(byte x)
    {
        maxVigor = x;
    }
    
    public void updateMaxVigor()
    {
        // Stage 0..3 maps to 4, 8, 12 or 16; any other stage keeps the previous maxVigor.
        if (getLevel(2) == 0)
            setMaxVigor((byte)4);
        else if (getLevel(2) == 1)
            setMaxVigor((byte)8);
        else if (getLevel(2) == 2)
            setMaxVigor((byte)12);
        else if (getLevel(2) == 3)
            setMaxVigor((byte)16);
    }
    
    public byte getMaxVigor() 
    {
        // Overwrites any value from setMaxVigor whenever stage 2 is 0..3.
        updateMaxVigor();
        return maxVigor;
    }    
    
    public void setVigor(byte vigor)
    {
        this.vigor = vigor;
    }
    
    public byte getVigor()
    {
        return vigor;
    }

    public byte getHeartCount()
    {
        // This is maxVigor / 4 rounded up, but at least 1: 0 gives 1, 8 gives 2, 9 gives 3. It
        // uses maxVigor as last set and does not recompute it.
        heartCount = (byte)(maxVigor / 4 + 1);
        if ( maxVigor % 4 == 0 && maxVigor != 0 )
            heartCount--;
        return heartCount;
    }
    /* Sets the initial stats */
    public void setStats(byte[] stats)
    {
        // Copies exactly five entries, so the source must hold at least five.
        for (byte i = 0; i < this.stats.length; i++)
            this.stats[i] = stats[i];    
    }    
    
    public void setLevels(byte[] levels)
    {
        for (byte i = 0; i < this.levels.length; i++)
            this.levels[i] = levels[i];
    }
    
    public boolean addStat(int stat, int points)
    {        
        /* Knowledge */
        if (stat == 0)
        {
            addKnowledge(points);
            return false;
        }
        
        else if ((stat > 0) && (stat < 4)) 
        {
            // Each call can roll over at most once: the stat gains the points, in which the
            // callers have already counted the mood level, and reaching 10 takes 10 off and
            // advances the stage. With 7 and 4 points: 11 becomes 1 and true is returned.
            if (levels[stat] < 3)
            {
                stats[stat] += points;
                
                if (stats[stat] >= 10) 
                {
                    stats[stat] -= 10;
                    levels[stat]++;
                    // Stage 3 is the last one; the stat is pinned at 9 from then on.
                    if (levels[stat] == 3)
                        stats[stat] = 9;
                    return true;
                }
                else 
                return false;
            }
            else
                stats[stat] = 9;
        }
        else if (stat == 4)
        {
            // Mood stays within 0..100.
            if (stats[stat] + points > 100)
                stats[stat] = 100;
            
            else if (stats[stat] + points < 0)
                stats[stat] = 0;
            
            else
                stats[stat] += points; //update mood
        }
        // Indexes outside 0..4 change nothing and return false.
        return false;        
    }    

    public byte getStat(int stat)
    {
        return stats[stat];  
    }
    
    public byte getLevel(int stage)
    {
        return levels[stage];
    }

   /**
    * Adds to the pet's knowledge stat
    *
    * @param amount The knowledge gained
    */
   public void addKnowledge(int amount)
   {
      stats[0] += amount;
      // Every gain also adds to totalKnowledge.
      totalKnowledge += amount;
   }   
   
   public short getStatMax()
   {
       return this.knowledgeMax;
   }
   
   /**
    * Resets the pet's move state so that the next time it moves, it will
    * pick a new place to move to
    */
   
   public void stopMoving()
   {
      // The next walkAround call does not draw a new move at once: it first walks 18 frames
      // straight down at 4 units per frame (72 in all).
      moveFrames = 0x12;
      moveDx = 0x00;
      moveDy = 0x04;
      blockedEdge = 0;
   }
   
   public boolean walkAround(byte gameScene) 
   {
        if (this.moveFrames == 0)
        {
            int moveSpeed;

            // Determine pet's walking day based on mood
            if (this.stats[4] >= 71)
                moveSpeed = 4;
            else if (this.stats[4] >= 30) 
                moveSpeed = 3;
            else // mood < 30
                moveSpeed = 2;

            // Determine move frames
            this.moveFrames = (byte)(Math.abs(random.nextInt()) % 4 * 12);

            // Determine move deltas
            this.moveDx = (byte)(random.nextInt() % (moveSpeed + 1));

            if (this.moveDx == 0)
            {
                // Gives -moveSpeed, 0 or moveSpeed: a straight vertical step or no move.
                this.moveDy = (byte)(random.nextInt() % 2 * moveSpeed);

                if (this.moveDy == 0)
                    this.moveFrames = 0;                
            }
            
            else if (this.moveDx < 0)
            {
                // |moveDx| + |moveDy| always equals moveSpeed; with moveDx -1 and moveSpeed 3,
                // moveDy is 2 or -2.
                if (Math.abs(random.nextInt()) % 2 == 0)                   
                    this.moveDy = (byte)((this.moveDx + moveSpeed) * -1);
                else
                    this.moveDy = (byte)(this.moveDx + moveSpeed);
            }
            else if (this.moveDx > 0) 
            {
                // With moveDx 1 and moveSpeed 3, moveDy is -2 or 2, so the total step is still
                // moveSpeed.
                if (Math.abs(random.nextInt()) % 2 == 0)                   
                    this.moveDy = (byte)((this.moveDx - moveSpeed) * -1);
                else
                    this.moveDy = (byte)(this.moveDx - moveSpeed);
            }

            // Invalid move with respect to the last blocked edge
            if (this.blockedEdge == 1) 
            {
                if (this.moveDy < 0)
                    this.moveDy = (byte)-this.moveDy;
            }
            else if (this.blockedEdge == 2) 
            {
                if (this.moveDx > 0)
                    this.moveDx = (byte)-this.moveDx;
            }
            else if (this.blockedEdge == 3) 
            {
                if (this.moveDy > 0)
                    this.moveDy = (byte)-this.moveDy;
            }
            else if (this.blockedEdge == 4) 
            {
                if (this.moveDx < 0)
                    this.moveDx = (byte)-this.moveDx;
            }
            // Set pet pose & reset the blocked edge
            this.blockedEdge = 0;
            // The pose changes only when the direction flips: pose 0 faces left, pose 2 right.
            if (this.moveDx < 0)
            {
                if (this.facingRight)
                {
                    PetScene.petSprite.setPose(0);
                    this.facingRight = false;
                }
            }
            else if (this.moveDx > 0) 
            {
                if (!this.facingRight)
                {
                    PetScene.petSprite.setPose(2);
                    this.facingRight = true;
                }
            }
        }
        if (this.moveFrames > 0) 
        {
            PetScene.petSprite.moveBy(this.moveDx, this.moveDy);
            PetScene.petSprite.nextFrame();
            this.moveFrames--;
        }

        // Check if the pet goes out of bounds
        this.blockedEdge = keepInBounds();
        // Check the top limit of some scenes
        if (((gameScene == 2) || 
                    (gameScene == 9) || 
                    (gameScene == 10) || 
                    (gameScene == 12)) &&
                    (PetScene.petSprite.getY() < PetScene.roomSprite.getY() + 120) && 
                    (this.moveDy < 0))
            {
                // In these scenes the pet may not rise above 120 below the room top; blockedEdge 1
                // makes the next move point downward.
                this.blockedEdge = 1;
                PetScene.petSprite.setPosition(PetScene.petSprite.getX(), 
                                                            PetScene.roomSprite.getY() + 120);
            }
      // Any edge hit ends the current move at once, so a new direction is picked next call.
      if (this.blockedEdge != 0) 
          this.moveFrames = 0;

      // Returns true each time a move ends, leaving deltas at zero and the sprite on frame 0.
      if (this.moveFrames == 0) 
      {
        this.moveDx = 0;
        this.moveDy = 0;
        PetScene.petSprite.setFrameIndex(0);
        return true;
      }
      return false;
    }
    
    /**
     * Plays a simple frame animation from the current frame index
     *
     * @return true if the animation has been completed, false otherwise
     */
    public boolean animationFinished(int gameScene)
    {
        if (gameScene == 0) 
        {
            // Each frame is shown for two ticks, and only in scene 0; with 6 frames the animation
            // ends on the twelfth call.
            PetScene.petSprite.setFrameIndex(animTick / 2);
            if (PetScene.effectSprites[0] != null)
                PetScene.effectSprites[0].setFrameIndex(animTick / 2);
            animTick++;

            if (PetScene.petSprite.getFrameCount() == animTick / 2) 
            {
                animTick = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Plays collective animation for all the special animations
     *
     * @return true if the animation has been completed, false otherwise
     */
    public boolean updateSleep(boolean special)
    {
        PetScene.petSprite.setFrameIndex(animTick / 2);
        // effectSprites[1] must be loaded before this is called.
        PetScene.effectSprites[1].setFrameIndex(animTick / 2);
        animTick++;
        if (special) 
        {
            if (PetScene.petSprite.getFrameCount() == animTick/2) 
            {
                animTick = 0;
                return true;
            }
        }
        else
        {
            // Without special it never finishes: after frame 23 animTick goes back to 10, so
            // frames 5..23 repeat.
            if (24 == (animTick / 2))
            {
                animTick = 10;
            }
        }
        return false;
    }
   
    public boolean levelUpFinished()
    {
        // Idle frames last three ticks each.
        PetScene.petSprite.setFrameIndex(animTick / 3);
        animTick++;

        if (PetScene.petSprite.getFrameCount() == animTick/3) 
        {
            animTick = 0;
            return true;
        }
        return false;
    }
    
   /**
    * Starts the idle screen pet animation
    */
   public void setIdleAnimation(int x, int y)
   {
      if (PetScene.petSprite == null)
      {
            // A negative mood starts no animation.
            if (getStat(4) >= 71)
                setAnimation(x, y, "wait_walk_happy_a");
            else if (getStat(4) >= 30)
                setAnimation(x, y, "wait_walk_normal_a");
            else if (getStat(4) >= 0)
                setAnimation(x, y, "wait_walk_tired_a");
      }
      
   }   
   
    /**
     * Get mood level from (-1 : TIRED) to (0 : NORMAL) to (1 : HAPPY)
     *
     * @return the mood level
     */
    public byte getMoodLevel()
    {
        if (stats[4] >= 71)
            return (1);
        else if (stats[4] >= 30)
            return (0);
        else if (stats[4] >= 0)
            return (-1);

        // Reached only for a negative mood.
        return (0);
    }

   
   /**
    * Start a specific pet sprite animation
    *
    * @param animation The label of the animation to start
    */
   public void setAnimation(int x, int y, String animation)
   {
      // Nothing happens while a sprite is loaded, so the old one must be cleared before another
      // animation can start.
      if (PetScene.petSprite == null) 
      {
        PetScene.petSprite = CompositeSprite.loadFromResource(animation, "/");
        setupAnimation(x, y, animation);
      }
   }

    /**
     * Sets up the selected animation
     *
     * @param x The x location
     * @param y The y location
     * @param animName - The label of the selected animation
     */
    private void setupAnimation(int x, int y, String animName)
   {
      /* Set the animation label */
      PetScene.petSprite.setLabel(animName);

      /* Set the animation X & Y */
      PetScene.petSprite.setPosition(x, y);

      /* Set the pet direction animation */
      if (this.facingRight)
        PetScene.petSprite.setPose(2);
      else
        PetScene.petSprite.setPose(0);
   }

   /**
    * Starts a fitness pet animation
    */
   public void exercise(boolean special, int x, int y)
   {
      if (PetScene.petSprite == null)
      {
            if (!special)
            {
                if (Math.abs(random.nextInt()) % 2 == 0)
                {
                    PetScene.petSprite = CompositeSprite.loadFromResource("act_fitness_s_a", "/");
                    setupAnimation(x, y,"act_fitness_s_a");
                }
                else
                {
                    PetScene.petSprite = CompositeSprite.loadFromResource("act_fitness_s_b", "/");
                    setupAnimation(x, y,"act_fitness_s_b");
                }
            }
            else if (special)
            {            
                if (Math.abs(random.nextInt()) % 2 == 0)
                {
                    PetScene.petSprite = CompositeSprite.loadFromResource("act_fitness_l_a", "/");
                    setupAnimation(x, y,"act_fitness_l_a");
                }
                else
                {
                    PetScene.petSprite = CompositeSprite.loadFromResource("act_fitness_l_b", "/");
                    setupAnimation(x, y,"act_fitness_l_b");
                }
            }
      }
   }   
   
   public void pray(boolean special, int x, int y)
   {
      if (PetScene.petSprite == null)
      {
            if (!special)
            {
                    PetScene.petSprite = CompositeSprite.loadFromResource("act_pray_s", "/");
                    setupAnimation(x, y,"act_pray_s");
            }
            else if (special)
            {            
                    PetScene.petSprite = CompositeSprite.loadFromResource("act_pray_l", "/");
                    setupAnimation(x, y,"act_pray_l");
            }
      }
   }
   
   public void eat(boolean special, int x, int y)
   {
      if (PetScene.petSprite == null)
      {
          if (!special)
          {
                int select;
                select = Math.abs(random.nextInt()) % 2;
                
                if (select == 0)
                    PetScene.petSprite = CompositeSprite.loadFromResource("act_eat_s_a", "/");
                else if (select == 1)
                    PetScene.petSprite = CompositeSprite.loadFromResource("act_eat_s_b", "/");
          }
          else if (special)
          {            
                int select;
                select = Math.abs(random.nextInt()) % 2;
                
                if (select == 0)
                    PetScene.petSprite = CompositeSprite.loadFromResource("act_eat_l_a", "/");
                else if (select == 1)
                    PetScene.petSprite = CompositeSprite.loadFromResource("act_eat_l_b", "/");
          }
          /* Set the animation location */
            PetScene.petSprite.setPosition(x, y);
            // The pet faces right (pose 2) when placed in the right half of the room, left
            // otherwise.
            if (PetScene.roomSprite.getX() + PetScene.roomSprite.getWidth() / 2 <= PetScene.petSprite.getX())
              PetScene.petSprite.setPose(2);
            else
              PetScene.petSprite.setPose(0);
      }
      
   }
    /**
     * This function tests if an animation is totally complete
     *
     * @return true if the animation is done, false otherwise
     */
    public boolean actionFinished()
    {
        // True for as long as the last frame is shown, not only once.
        if (PetScene.petSprite.getFrameIndex() == PetScene.petSprite.getFrameCount() - 1)
            return true;

        return false;
    }
    
   /**
    * Moves the pet to a target location in a certain increment
    *
    * @param targetPositionX The target X position
    * @param targetPositionY The target Y position
    */
    public boolean moveTo(int targetPositionX, int targetPositionY)
    {
        deltaX = PetScene.petSprite.getX() - targetPositionX;
        deltaY = PetScene.petSprite.getY() - targetPositionY;
        
        if (deltaX > 0) PetScene.petSprite.setPose(0);
        else if (deltaX < 0) PetScene.petSprite.setPose(2);

      /* Calculate pet's current travel day & new position */
      if (Math.abs(deltaX) >= Math.abs(deltaY))
      {
         if (deltaY != 0)
            stepX = (byte)(Math.abs(deltaX) / Math.abs(deltaY) + 1);
         else
            stepX = 4;

         if (stepX > 4)
            stepX = 4;

         stepY = (byte)(4 - stepX);
      }
      else if (Math.abs(deltaY) > Math.abs(deltaX))
      {
         if (deltaX != 0)
            stepY = (byte)(Math.abs(deltaY) / Math.abs(deltaX) + 1);
         else
            stepY = 4;

         if (stepY > 4)
            stepY = 4;

         stepX = (byte)(4 - stepY);
      }      
      if (deltaX > 0)
         stepX = (byte)(-stepX);
      if (deltaY > 0)
         stepY = (byte)(-stepY);
      
      PetScene.petSprite.moveBy(stepX, stepY);
      
      // Within 3 units of the target the pet snaps to it, since a step could overshoot.
      if ((deltaX < 4) && (deltaX > -4))
         PetScene.petSprite.setPosition(targetPositionX, PetScene.petSprite.getY());

      if ((deltaY < 4) && (deltaY > -4))
         PetScene.petSprite.setPosition(PetScene.petSprite.getX(), targetPositionY);
      
      // The room and the pet are shifted by the same amount, so the pet stays centred in the area
      // while its place in the room is kept.
      PetScene.roomSprite.move(((areaWidth - PetScene.petSprite.getRotatedWidth())/2 - PetScene.petSprite.getX()), 0);
      PetScene.petSprite.moveBy(((areaWidth - PetScene.petSprite.getRotatedWidth())/2 - PetScene.petSprite.getX()), 0);
                  
      // Deltas are taken before the step, so this returns true on the call after the pet has
      // arrived.
      if (((deltaY)==0)&&((deltaX)==0))
      {
          return true;
      }
      else
      { 
         return false;      
      }
   }   
   
    /**
     * Only one edge is corrected per call, checked top, bottom, left, right. The left limit is the
     * room X plus the offset that centres the pet in the area; the right limit is that offset from
     * the room's right edge minus areaWidth.
     */
    private byte keepInBounds()
    {
    /* Out of the top bounds */
        if (PetScene.petSprite.getY() < PetScene.roomSprite.getY() + 100) 
        {
            PetScene.petSprite.setPosition(PetScene.petSprite.getX(), PetScene.roomSprite.getY() + 100);
            return 1;
        } /* Out of the bottom bounds */
        else if (PetScene.petSprite.getY() + PetScene.petSprite.getRotatedHeight() + 3
                > PetScene.roomSprite.getY() + PetScene.roomSprite.getHeight())
        {
            PetScene.petSprite.setPosition(PetScene.petSprite.getX(), PetScene.roomSprite.getY()
                    + PetScene.roomSprite.getHeight() - PetScene.petSprite.getRotatedHeight() - 3);
            return 3;
        } /* Out of the left bounds */
        else if (PetScene.petSprite.getX() < PetScene.roomSprite.getX() + ((areaWidth - PetScene.petSprite.getRotatedWidth()) / 2)) 
        {
            PetScene.petSprite.setPosition(PetScene.roomSprite.getX() + ((areaWidth - PetScene.petSprite.getRotatedWidth()) / 2), PetScene.petSprite.getY());
            return 4;
        } /* Out of the right bounds */
        else if (PetScene.petSprite.getX() > PetScene.roomSprite.getX() + PetScene.roomSprite.getWidth() - areaWidth
                + ((areaWidth - PetScene.petSprite.getRotatedWidth()) / 2)) {
            PetScene.petSprite.setPosition(PetScene.roomSprite.getX() + PetScene.roomSprite.getWidth() - areaWidth
                    + ((areaWidth - PetScene.petSprite.getRotatedWidth()) / 2), PetScene.petSprite.getY());
            return 2;
        }
        else
            return 0;
    }
}
