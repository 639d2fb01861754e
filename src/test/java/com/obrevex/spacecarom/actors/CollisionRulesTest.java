package com.obrevex.spacecarom.actors;

import static org.junit.Assert.assertEquals;

import com.obrevex.library.graphics.math.Vec2;
import com.obrevex.spacecarom.elements.Achievements;
import com.obrevex.spacecarom.elements.SpaceCaromScoreKeeper;
import com.obrevex.spacecarom.elements.SpeedQueue;

import org.junit.Test;

/** What a collision does, called as the physics engine calls it: the ship (actor 0) first. */
public class CollisionRulesTest {
	SpaceCaromScoreKeeper score = new SpaceCaromScoreKeeper();
	Achievements achievements = new Achievements();

	SpaceShip ship() {
		achievements.setSpeedQueue(new SpeedQueue());
		SpaceShip ship = new SpaceShip();
		ship.damageFactor = 1e-4f;
		ship.setScoreKeeper(score);
		ship.setAchievements(achievements);
		return ship;
	}

	Target target(boolean toggleMode) {
		Target target = new Target(toggleMode);
		target.setScoreKeeper(score);
		target.setAchievements(achievements);
		return target;
	}

	@Test
	public void shipLightsTargetsAndNeutralizersPutThemOut() {
		SpaceShip ship = ship();
		Target first = target(false), second = target(false), toggle = target(true);
		Neutralizer neutralizer = new Neutralizer();
		Vec2 hit = new Vec2(50, 0);
		score.multiplier = 3;
		ship.collideWith(first, hit);
		ship.collideWith(first, hit); // already lit: nothing more
		assertEquals(0, first.targetLight);
		assertEquals(3, score.getScore());
		ship.collideWith(second, hit);
		assertEquals(3 + 2 * 3, score.getScore());
		// a neutralizer puts a lit target out and takes the multiplier back
		first.collideWith(neutralizer, hit);
		assertEquals(-1, first.targetLight);
		assertEquals(6, score.getScore());
		// a meteor leaves targets as they are
		second.collideWith(new Meteor(0), hit);
		assertEquals(0, second.targetLight);
		// in toggle mode a second touch puts it out, takes the multiplier back and breaks the run
		ship.collideWith(toggle, hit);
		assertEquals(6 + 3 * 3, score.getScore());
		ship.collideWith(toggle, hit);
		assertEquals(-1, toggle.targetLight);
		assertEquals(15 - 3, score.getScore());
		assertEquals(0, score.getInRow());
	}

	@Test
	public void meteorsHurtTheShipAndNeutralizersBreakTheRun() {
		SpaceShip ship = ship();
		Meteor meteor = new Meteor(0); // mass 15
		ship.collideWith(target(false), new Vec2(50, 0));
		ship.collideWith(new Neutralizer(), new Vec2(100, 0));
		assertEquals(1.0f, ship.getDamage(), 1e-6);
		assertEquals(0, score.getInRow());
		ship.collideWith(target(false), new Vec2(50, 0));
		ship.collideWith(meteor, new Vec2(60, 80)); // 15 x 100 x 1e-4
		assertEquals(0.85f, ship.getDamage(), 1e-5);
		assertEquals(0, score.getInRow());
		// in a tutorial the ship has its own damage and targets score nothing
		ship.tutorial = true;
		ship.setDamage(1.0f);
		ship.collideWith(meteor, new Vec2(200, 0));
		Target demo = target(false);
		demo.tutorial = true;
		ship.collideWith(demo, new Vec2(50, 0));
		assertEquals(0.7f, ship.getDamage(), 1e-5);
		ship.tutorial = false;
		assertEquals(0.85f, ship.getDamage(), 1e-5);
		assertEquals(2, score.getScore());
		ship.collideWith(meteor, new Vec2(10000, 0));
		assertEquals(0.0f, ship.getDamage(), 0);
	}
}
