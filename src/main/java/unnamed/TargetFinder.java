package unnamed;

public final class TargetFinder
{
	/**
	 * Gaps for sortByDistance; the sort starts from index 7 or higher and walks down, so every
	 * pass ends with gap 1, which makes the final order correct.
	 */
	public static int[] shellGapSequence =
	{
		1, 4, 10, 23, 57, 132, 301, 701, 1577, 3548, 7983, 17961, 40412, 90927,
		204585, 460316, 1035711, 2330349
	};
	
	/* Utility buffer for sort */
	public int[] swapBuffer = new int[2];
	
	/**
	 * Find the first visible entity whose bounds intersect the hero's bounds.
	 * 
	 * @return the colliding entity, or null if there is none
	 */
	public final Creature findCollidingEntity()
	{
		final int dialogOffset = 10;
		int i;
		Creature found = null;
		Creature test;
		SceneNode self; 
		int[] bounds = new int[4];
		int[] selfBounds = new int[4];
		
		self = GameMidlet.instance.getHero();
		
		self.getHitBox(selfBounds, false);
		
		// Pad the hero's box by dialogOffset on the second and fourth entries, matching the
		// padding applied to non-ExitDialog entities below.
		selfBounds[1] -= dialogOffset;
		selfBounds[3] += dialogOffset;
		
		for (i = 0; i < SpriteRegistry.sprites.size(); ++i) 
		{
			test = (Creature) SpriteRegistry.sprites.elementAt(i);

			if (test != self) 
			{
				if ((test.moveDir == 5) || (test.type == 8)) 
				{
					if (test instanceof ExitDialog)
					{
						// An ExitDialog uses a box of half its size, centred horizontally (x minus
						// a quarter of the width) and reaching up half the height above y; e.g.
						// size 40x20 at (100,50) gives (90,40,20,10).
						bounds[0] = test.posX - (test.getScratchBounds()[2] >> 2);
						bounds[1] = test.posY - (test.getScratchBounds()[3] >> 1);
						bounds[2] = test.getScratchBounds()[2] >> 1;
						bounds[3] = test.getScratchBounds()[3] >> 1;
					}
					else
					{
						// computeBounds may return a different array, so bounds is reassigned
						// rather than assumed to be filled in place.
						bounds = test.getHitBox(bounds, false);
						bounds[1] -= dialogOffset;
						bounds[3] += dialogOffset;
					}
					
					// A positive hitFlags grows the box by its value and shifts the origin back by
					// half, e.g. hitFlags 6 gives -3 on origin and +6 on size.
					if (test.hitFlags > (byte) 0)
					{
						bounds[0] -= test.hitFlags >> 1;
						bounds[1] -= test.hitFlags >> 1;
						bounds[2] += test.hitFlags;
						bounds[3] += test.hitFlags;
					}

					if (test.visible
							&& MathUtil.intersects(
									selfBounds[0],
									selfBounds[1],
									selfBounds[2],
									selfBounds[3],
									bounds[0],
									bounds[1],
									bounds[2],
									bounds[3]))
					{
						found = test;
						// The first match in sprite order wins, not the closest one.
						break;
					}
				}
			}
		}
		
		return found;
	}
	
	/**
	 * Find the interactable entity nearest the hero, preferring npcs.
	 * 
	 * @param ignore
	 * @return the nearest entity, or null if there is none
	 */
	public final Creature findNearestEntity(final boolean ignore)
	{
		int i;
		int count;
		int entityDistance;
		// GameConfig.maxHealth is the starting distance limit; entities at or beyond it are never
		// picked.
		int nearestDistance = GameConfig.maxHealth;
		int nearestIndex = -1;
		int heroY;
		Creature ent;
		ActorSprite hero;
		
		hero = (ActorSprite) GameMidlet.instance.getHero();

		heroY = hero.posY;

		// An elevated hero is measured from defaultTileSize lower down.
		if (hero.riding)
		{
			heroY += GameConfig.defaultTileSize;
		}

		for (i = 0, count = SpriteRegistry.sprites.size(); i < count; ++i)
		{
			ent = (Creature) SpriteRegistry.sprites.elementAt(i);

			if ((ent != hero) 
					&& (ent != hero.mount)
					&& (ent.type != 8)
					&& !ent.active 
					&& (ent.visible))
			{
				entityDistance = MathUtil.distance(hero.posX, heroY, ent.posX, ent.posY);

				/* non-npc entities are penalised so that npcs are preferred */
				if (!(ent instanceof Npc))
				{
					// The penalty only changes the result when a non-npc and an npc are within
					// regenRate of each other.
					entityDistance += GameConfig.regenRate;
				}
				
				if ((entityDistance < nearestDistance) 
						&& (isInteractable(ent) != null))
				{
					nearestIndex = i;
					nearestDistance = entityDistance;
				}
			}
		}

		if (nearestIndex == -1)
		{
			return null;
		}
		else
		{
			return (Creature) SpriteRegistry.sprites.elementAt(nearestIndex);
		}
	}
	
	/**
	 * Find the interactable entity that follows the last target in order of 
	 * distance from the hero, wrapping around to the nearest one.
	 * 
	 * @param lastTarget
	 * @return the next entity, or null if there is none
	 */
	public final Creature findNextNearest(final SceneNode lastTarget)
	{
		int i;
		int count;
		int entityDistance;
		int nearestDistance = GameConfig.maxHealth;
		int nearestIndex = -1;
		int heroY;
		int[] buffer;
		int cursor;
		int nextPos;
		int indicesP;
		int indicesN;
		int selfIndex;
		ActorSprite hero;
		Creature ent;
		
		hero = (ActorSprite) GameMidlet.instance.getHero();

		heroY = hero.posY;

		if (hero.riding)
		{
			heroY += GameConfig.defaultTileSize;
		}

		selfIndex = -1;
		indicesN = 0;
		indicesP = 0;
		
		/* (distance, index) pairs */
		buffer = new int[SpriteRegistry.sprites.size() * 2];
		
		for (i = 0, count = SpriteRegistry.sprites.size(); i < count; ++i)
		{
			ent = (Creature) SpriteRegistry.sprites.elementAt(i);

			if ((ent != GameMidlet.instance.getHero()) 
					&& (ent != hero.mount) 
					&& !(ent instanceof ExitDialog)
					&& (!ent.active)
					&& (ent.visible))
			{
				if (ent == lastTarget)
				{
					selfIndex = i;
				}
				
				// An entry is recorded only when it is closer than the nearest so far, so the
				// buffer keeps a decreasing-distance chain, not every candidate.
				if (((entityDistance = MathUtil.distance(
								hero.posX,
								heroY,
								ent.posX,
								ent.posY)) < nearestDistance)
						&& (isInteractable(ent) != null))
				{
					nearestIndex = i;
					
					buffer[indicesN++] = entityDistance;
					buffer[indicesN++] = i;
				}
			}
		}
		
		// indicesP keeps the int count and indicesN becomes the pair count.
		indicesP = indicesN;
		indicesN >>= 1;
		
		sortByDistance(buffer, indicesN);
		
		for (cursor = 0; cursor < indicesP; cursor += 2)
		{
			// selfIndex stays -1 when lastTarget is not found, so no pair is matched.
			if (buffer[cursor + 1] == selfIndex)
			{
				if ((cursor >> 1) < indicesN - 1)
				{
					// Index slot of the next pair; after the last pair the search wraps to the
					// first (nearest) pair.
					nextPos = cursor + 3;
					nearestIndex = buffer[nextPos];
				}
				else
				{
					nextPos = 1;
					nearestIndex = buffer[nextPos];
				}
				break;
			}
		}

		// When lastTarget is not in the buffer, the last recorded entity is returned, which is the
		// nearest one.
		if (nearestIndex == -1)
		{
			return null;
		}
		else
		{
			return (Creature) SpriteRegistry.sprites.elementAt(nearestIndex);
		}
	}
	
	/**
	 * 
	 * @param target
	 * @return the target if it can be interacted with, otherwise null
	 */
	public final Creature isInteractable(final Creature target) 
	{
		Creature result = target;
		
		if ((result == null) || (!result.enabled)) 
		{
			return null;
		} 
		else if (!result.visible) 
		{
			return null;
		} 
		else 
		{
			switch (result.type) 
			{
				case 1:
				case 2:
					if (result.focused && result.selectable) 
					{
						result = null;
					}
					break;
				case 7:
					final int[] targets;

					// An npc with no target list is never interactable.
					if ((targets = ((Npc) result).path) == null) 
					{	
						result = null;
					} 
					else 
					{
						/* the target list ends at the first -1 */
						for (int j = 0; (j < targets.length) && (targets[j] != -1); ++j) 
						{
							final Camera quest;
							
							// One quest whose state is neither 0 nor 2 is enough; otherwise the
							// result stays null.
							if (((quest = Camera.find(targets[j], false)) != null) 
									&& (quest.state != 2)
									&& (quest.state != 0)) 
							{
								result = target;
								break;
							} 
							else 
							{
								result = null;
							}
						}
					}
					break;
			}
			return result;
		}	
	}
	
	/**
	 * Shell sort of (key, index) pairs by key.
	 * 
	 * @param mixed
	 * @param indicesN number of pairs to sort
	 */
	private void sortByDistance(final int[] mixed, final int indicesN)
	{
		final int k = indicesN;
		final int numGaps = 17;
		int gapIndex = 7;
		int gap;
		int stride;
		int cursor;
		int otherCursor;
		
		// Choose the first gap above k/9, but never below index 7.
		while (gapIndex < numGaps && shellGapSequence[gapIndex] <= k / 9)
		{
			++gapIndex;
		}
		
		while (gapIndex >= 0)
		{
			gap = shellGapSequence[gapIndex];
			
			for (cursor = gap; cursor < k; ++cursor)
			{
				stride = cursor << 1;
				
				System.arraycopy(mixed, stride, swapBuffer, 0, 2);
				
				// Shift larger keys one gap forward; only the key takes part in the comparison,
				// and the pair moves as a unit.
				for (otherCursor = cursor - gap; 
						(otherCursor >= 0) 
						&& (mixed[otherCursor << 1] 
								- swapBuffer[0] > 0);
						otherCursor -= gap)
				{
					stride = (otherCursor + gap) << 1;
					
					System.arraycopy(mixed, otherCursor << 1, mixed, stride, 2);
				}
				
				stride = (otherCursor + gap) << 1;
				
				// swapBuffer is an instance field, so concurrent sorts on the same finder would
				// clash.
				System.arraycopy(swapBuffer, 0, mixed, stride, 2);
			}
			
			--gapIndex;
		}
	}
}
