/*
 * Checks each bytecode patcher end to end. sample() reads the compiled Sample into an ASM tree,
 * and patch() runs a patcher over chosen methods or once for the whole class. define() then writes
 * the result and loads it, with a new copy of this test class, in a class loader of its own. The
 * patched Sample's calls reach that copy's static hooks, which record into the copy's calls list,
 * read back through calls(), while call() invokes a method by name. The last two tests check the
 * static descriptor and stack-effect helpers directly.
 */
package miteren;

import static miteren.CoreTransformer.decodeName;
import static org.junit.Assert.*;
import static org.objectweb.asm.Opcodes.*;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.mutable.MutableObject;
import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IincInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.MultiANewArrayInsnNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/** Each patcher on a copy of Sample, run after patching; names reach the patchers through decodeName. */
public class PatcherTest {
	static final String SAMPLE = "miteren/PatcherTest$Sample", TEST = "miteren/PatcherTest";
	/**
	 * Public and static so the hook copies loaded by define can fill it; each such loader has its
	 * own list, which starts with the constructor's "init".
	 */
	public static final List<String> calls = new ArrayList<String>();

	/**
	 * The compiled bytes of this class are the input to every patch, and each method gives one
	 * patcher a single target.
	 */
	public static class Sample {
		public int value = 7;
		private int hidden;

		public Sample() {
			note("init");
		}

		public int twice(int x) {
			// Unpatched, x = 4 gives 5 + 20 = 25; the call to other is what CallSiteRewriter
			// replaces.
			return other(x) + x * (x + 1);
		}

		public int other(int x) {
			return x + 1;
		}

		public Object make() {
			return new StringBuilder("a");
		}

		public void log(String s) {
			note(s);
		}

		public String text(String s) {
			return s.trim();
		}

		public long sum(int a, int b) {
			long s = a + b;
			return s;
		}

		public double half(int d) {
			return d / 2.0;
		}

		public long scale(long a, int b) {
			return a * b;
		}

		public void seed(Random random) {
			random.setSeed(value);
		}

		public void region() {
			begin();
			note("removed");
			end();
			note(String.valueOf(value * (value + 1)));
		}

		/**
		 * Private and empty, so SetOnlyPatch's change shows up in nothing but its modifiers.
		 */
		private void secret() {
		}
	}

	public static void note(String s) {
		calls.add(s);
	}

	public static void begin() {
		calls.add("begin");
	}

	public static void end() {
		calls.add("end");
	}

	/**
	 * Returns ten times x, plus 1 when target and caller are the same object; for x = 4 from twice
	 * this is 41.
	 */
	public static int otherHook(Sample target, int x, Sample caller) {
		return x * 10 + (target == caller ? 1 : 0);
	}

	public static StringBuilder newBuilder(String s) {
		return new StringBuilder("factory ").append(s);
	}

	public static void extracted(Sample s, int value) {
		calls.add("extracted " + value);
	}

	public static void onInit(Sample s) {
		calls.add("hooked " + (s != null));
	}

	public static void onLog(Sample s, String text) {
		calls.add("leaving " + text);
	}

	/**
	 * Returning true makes the patched sum return the holder's 99 without running its body; a == 0
	 * chooses that case.
	 */
	public static boolean onSum(Sample s, int a, int b, MutableObject holder) {
		holder.setValue(99L);
		return a == 0;
	}

	/**
	 * For scale(3, -2) the holder gets 3 * 1000 - 2 = 2998 and b < 0 returns true, so scale
	 * returns 2998; with b = 4 the body's 12 stands.
	 */
	public static boolean onScale(Sample s, long a, int b, MutableObject holder) {
		holder.setValue(a * 1000 + b);
		return b < 0;
	}

	/**
	 * The holder comes in holding half's computed result, is multiplied by 10 and is used only
	 * when d > 0: half(4) gives 20.0 while half(-4) keeps -2.0.
	 */
	public static boolean onHalf(Sample s, int d, MutableObject holder) {
		holder.setValue((Double) holder.getValue() * 10);
		return d > 0;
	}

	/** Runs the patcher on the named methods (null: the class-wide call) as MiteRenTransformer does. */
	static ClassNode patch(ClassNode node, ClassPatcher patcher, String... methods) {
		// A null name matches no method, so the patcher gets null and works on the class as a
		// whole; among several methods with one name, the last one wins.
		for (String name : methods) {
			MethodNode method = null;
			for (MethodNode m : node.methods)
				if (m.name.equals(name))
					method = m;
			// When the patch reports a change, frame nodes are dropped, since ClassWriter(0) in
			// define would write them out unchanged and a Java 5 class needs none.
			if (patcher.patch(node, method))
				for (Iterator<AbstractInsnNode> it = method.instructions.iterator(); it.hasNext();)
					if (it.next() instanceof FrameNode)
						it.remove();
		}
		return node;
	}

	static ClassNode sample() throws Exception {
		ClassNode node = new ClassNode();
		new ClassReader(PatcherTest.class.getResourceAsStream("PatcherTest$Sample.class")).accept(node, 0);
		return node;
	}

	/**
	 * Written with flags 0 like MiteRenTransformer; as a Java 5 class it needs no stack map frames.
	 * Defined next to a fresh PatcherTest, whose hooks it calls and whose calls list it fills.
	 */
	static Object define(ClassNode node) throws Exception {
		// Version 1.5 lets the class load without stack map frames, which flags 0 never computes.
		node.version = V1_5;
		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		final byte[] patched = writer.toByteArray();
		return new ClassLoader(PatcherTest.class.getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Only this test class and its nested classes are defined here; other names, and
				// names already defined by this loader, go through the normal lookup, so no class
				// is defined twice.
				if (!name.startsWith("miteren.PatcherTest") || findLoadedClass(name) != null)
					return super.loadClass(name, resolve);
				try {
					// Sample gets the patched bytes, and the rest are read unchanged from the
					// parent's class files, so the hooks and list that Sample reaches belong to
					// this loader.
					byte[] bytes = name.endsWith("$Sample") ? patched
							: new ClassReader(getParent().getResourceAsStream(name.replace('.', '/') + ".class")).b;
					return defineClass(name, bytes, 0, bytes.length);
				} catch (java.io.IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		}.loadClass("miteren.PatcherTest$Sample").newInstance();
	}

	@SuppressWarnings("unchecked")
	static List<String> calls(Object sample) throws Exception {
		// Loads this test class through the sample's loader, so the list returned is the one its
		// hooks filled, not the running test's own.
		return (List<String>) sample.getClass().getClassLoader().loadClass("miteren.PatcherTest").getField("calls").get(null);
	}

	static Object call(Object target, String name, Object... args) throws Exception {
		// The first declared method with that name is invoked, so overloads are not told apart.
		for (Method m : target.getClass().getDeclaredMethods())
			if (m.getName().equals(name))
				return m.invoke(target, args);
		throw new NoSuchMethodException(name);
	}

	@Test
	public void callSiteAndFactoryRewritersRedirectTheirCalls() throws Exception {
		CallSiteRewriter rewriter = new CallSiteRewriter(decodeName(SAMPLE + "/other(I)I"), TEST, "otherHook", 1, true);
		FactoryRewriter factory = new FactoryRewriter(decodeName("java/lang/StringBuilder"), TEST, "newBuilder", 1);
		// The rewriter runs over twice and other, and then the factory patch runs over make, all
		// on one ClassNode; only twice contains a call to other.
		ClassNode node = patch(patch(sample(), rewriter, "twice", "other"), factory, "make");
		assertTrue(rewriter.hasExpectedCount() && factory.hasExpectedCount());
		Object sample = define(node);
		// twice(4) now computes otherHook(this, 4, this) + 4 * 5 = 41 + 20.
		assertEquals(40 + 1 + 4 * 5, call(sample, "twice", 4));
		// make's new StringBuilder("a") becomes newBuilder("a"), which puts "factory " in front.
		assertEquals("factory a", call(sample, "make").toString());
		// reset clears the counted matches, so the rewriter no longer meets its expected count
		// until it patches again.
		rewriter.reset();
		assertFalse(rewriter.hasExpectedCount());
	}

	@Test
	public void ignorePatchDropsVoidCallsOnly() throws Exception {
		// One patch matches by name alone, the other by owner and name, on an instance method that
		// takes a long.
		IgnorePatch ignore = new IgnorePatch(decodeName("note")), seeding = new IgnorePatch(decodeName("java/util/Random/setSeed"));
		Object sample = define(patch(patch(sample(), ignore, "log"), seeding, "seed"));
		call(sample, "log", "dropped");
		// log's call to note is stripped, leaving only the constructor's entry.
		assertEquals(Arrays.asList("init"), calls(sample));
		// An instance call with a long argument: its receiver and both slots of the long are popped.
		Random random = new Random(1);
		call(sample, "seed", random);
		// Had setSeed run, random would have been reseeded with 7; matching a new Random(1) shows
		// that the call was removed.
		assertEquals(new Random(1).nextInt(), random.nextInt());
		assertTrue(ignore.hasExpectedCount() && seeding.hasExpectedCount());
		try {
			// trim's result is used, so stripping the call throws instead.
			patch(sample(), new IgnorePatch(decodeName("java/lang/String/trim")), "text");
			fail();
		} catch (RuntimeException e) {
			assertEquals("can't strip non-void call", e.getMessage());
		}
	}

	@Test
	public void accessAndFieldPatchesChangeTheClass() throws Exception {
		SetPatch field = new SetPatch(decodeName("hidden"), EnumSet.of(ModifierChange.Public, ModifierChange.Final));
		NamedPatch added = new NamedPatch("FCx", "J");
		// The (String) null cast passes a one-element array holding null, so patch makes exactly
		// one class-wide call.
		ClassNode node = patch(patch(patch(sample(), field, (String) null), added, (String) null),
				new SetOnlyPatch(EnumSet.of(ModifierChange.Protected, ModifierChange.Final)), "secret");
		assertTrue(field.hasExpectedCount() && added.hasExpectedCount());
		Class<?> cls = define(node).getClass();
		assertEquals(Modifier.PUBLIC | Modifier.FINAL, cls.getDeclaredField("hidden").getModifiers());
		assertEquals(Modifier.PUBLIC, cls.getDeclaredField("FCx").getModifiers());
		assertEquals(long.class, cls.getDeclaredField("FCx").getType());
		assertEquals(Modifier.PROTECTED | Modifier.FINAL, cls.getDeclaredMethod("secret").getModifiers());

		// A second pass finds the added field instead of adding it again; a class without the
		// target field leaves SetPatch disabled.
		field.reset();
		added.reset();
		int fields = node.fields.size();
		patch(node, added, (String) null);
		// An empty ClassNode has no hidden field, so the patch finds nothing and misses its
		// expected count.
		patch(new ClassNode(), field, (String) null);
		assertEquals(fields, node.fields.size());
		assertTrue(added.hasExpectedCount());
		assertFalse(field.hasExpectedCount());
	}

	@Test
	public void callInjectorHoldsOrCapturesReturns() throws Exception {
		ClassNode node = sample();
		// Injectors and target methods pair by index; the ones built with true get a MutableObject
		// holder as their last hook argument.
		CallInjector[] injectors = { new CallInjector(InjectMode.MODE_AT_ENTRY, TEST, "onInit", false),
				new CallInjector(InjectMode.MODE_BEFORE_RETURN, TEST, "onLog", false),
				new CallInjector(InjectMode.MODE_AT_ENTRY, TEST, "onSum", true),
				new CallInjector(InjectMode.MODE_BEFORE_RETURN, TEST, "onHalf", true),
				new CallInjector(InjectMode.MODE_AT_ENTRY, TEST, "onScale", true) };
		String[] methods = { "<init>", "log", "sum", "half", "scale" };
		for (int i = 0; i < methods.length; i++) {
			patch(node, injectors[i], methods[i]);
			assertTrue(injectors[i].hasExpectedCount());
		}
		Object sample = define(node);
		call(sample, "log", "x");
		// "hooked true" comes before "init", so the entry hook runs before the constructor body
		// and already gets a non-null this; "leaving x" follows log's own note.
		assertEquals(Arrays.asList("hooked true", "init", "x", "leaving x"), calls(sample));
		// sum(0, 5): onSum returns true, so 99 replaces the 5 the body would give; with a = 1 the
		// body runs and returns 6.
		assertEquals(99L, call(sample, "sum", 0, 5));
		assertEquals(6L, call(sample, "sum", 1, 5));
		assertEquals(20.0, call(sample, "half", 4));
		assertEquals(-2.0, call(sample, "half", -4));
		// A long parameter takes two local slots, before the next parameter and the holder.
		assertEquals(2998L, call(sample, "scale", 3L, -2));
		assertEquals(12L, call(sample, "scale", 3L, 4));
	}

	@Test
	public void regionExtractorReplacesTheRegionWithACall() throws Exception {
		// The region starts at the begin call, matched with a null descriptor, and ends at the end
		// call, matched with a null owner; FieldLoader value supplies the int passed to extracted
		// after the Sample.
		RegionExtractor extractor = new RegionExtractor(TEST, "extracted",
				new MethodInsnNode(INVOKESTATIC, decodeName(TEST), decodeName("begin"), null), 0,
				new MethodInsnNode(INVOKESTATIC, null, decodeName("end"), "()V"), 0, new FieldLoader(decodeName("value")));
		Object sample = define(patch(sample(), extractor, "region"));
		assertTrue(extractor.hasExpectedCount());
		call(sample, "region");
		// begin and note("removed") give way to extracted(this, 7), the end call still runs, and 7
		// * 8 = 56 follows.
		assertEquals(Arrays.asList("init", "extracted 7", "end", "56"), calls(sample));
	}

	@Test
	public void countAndStackEffectRules() {
		// A positive expected count must match exactly, 0 accepts any count, and -2 accepts 0 or 2
		// but not 1.
		assertTrue(CoreTransformer.matchesCount(2, 2));
		assertFalse(CoreTransformer.matchesCount(1, 2));
		assertFalse(CoreTransformer.matchesCount(3, 2));
		assertTrue(CoreTransformer.matchesCount(0, 0) && CoreTransformer.matchesCount(5, 0));
		assertTrue(CoreTransformer.matchesCount(0, -2) && CoreTransformer.matchesCount(2, -2));
		assertFalse(CoreTransformer.matchesCount(1, -2));

		assertEffect(0, 1, new VarInsnNode(ALOAD, 0));
		// DUP2_X2 counted in values: it takes four one-word values and puts back six.
		assertEffect(4, 6, new InsnNode(DUP2_X2));
		assertEffect(3, 0, new InsnNode(IASTORE));
		// Effects count values, not slots: the receiver, the int and the long make 3, though the
		// long fills two slots.
		assertEffect(3, 0, new MethodInsnNode(INVOKEVIRTUAL, "a/B", "c", "(IJ)V"));
		// The static call pops only its two arguments, and the long result counts as one pushed
		// value.
		assertEffect(2, 1, new MethodInsnNode(INVOKESTATIC, "a/B", "c", "(Ljava/lang/String;[[I)J"));
		// A return or a throw pops Integer.MAX_VALUE, more than any stack holds; ATHROW still
		// counts one push.
		assertEffect(Integer.MAX_VALUE, 0, new InsnNode(RETURN));
		assertEffect(Integer.MAX_VALUE, 1, new InsnNode(ATHROW));
		// One length is popped per dimension, 3 here, and the new array is pushed.
		assertEffect(3, 1, new MultiANewArrayInsnNode("[[[I", 3));
		assertEffect(1, 0, new JumpInsnNode(IFNULL, new LabelNode()));
		assertTrue(CoreTransformer.isReturnOpcode(ARETURN) && !CoreTransformer.isReturnOpcode(ATHROW));
	}

	static void assertEffect(int pop, int push, AbstractInsnNode insn) {
		// Pop and push are compared as one "pop/push" string, so a failure shows both.
		CoreTransformer effect = CoreTransformer.forInstruction(insn);
		assertEquals(pop + "/" + push, effect.popCount + "/" + effect.pushCount);
	}

	@Test
	public void descriptorAndBoxingHelpers() {
		// Arrays keep their full descriptor and object types keep their L and ; in the parsed
		// list.
		assertEquals(Arrays.asList("[[Ljava/lang/String;", "J", "[I", "La/B;", "Z"),
				CoreTransformer.parseArgTypes("([[Ljava/lang/String;J[ILa/B;Z)V"));
		assertEquals(DLOAD, CoreTransformer.getLoadOpcode("D"));
		// char returns with IRETURN, like the other int-sized types.
		assertEquals(IRETURN, CoreTransformer.getReturnOpcode("C").getOpcode());
		assertEquals(ARETURN, CoreTransformer.getReturnOpcode("La/B;").getOpcode());

		InsnList insns = new InsnList();
		insns.add(new IincInsnNode(3, 1));
		CoreTransformer.shiftLocalVars(insns, 2);
		assertEquals(4, ((IincInsnNode) insns.get(0)).var);

		// A reference type needs no boxing, so the list is empty.
		assertEquals("", describe(CoreTransformer.createBoxing("La/B;")));
		// Unboxing to an object type is a single cast to its internal name; for an array, the
		// descriptor itself is the cast type.
		assertEquals("cast java/lang/String;", describe(CoreTransformer.createUnboxing("Ljava/lang/String;")));
		assertEquals("cast [I;", describe(CoreTransformer.createUnboxing("[I")));
	}

	static String describe(InsnList list) {
		StringBuilder sb = new StringBuilder();
		// Every node must be a TypeInsnNode or a MethodInsnNode; any other node fails the cast to
		// MethodInsnNode.
		for (AbstractInsnNode insn : list.toArray())
			sb.append(insn instanceof TypeInsnNode ? "cast " + ((TypeInsnNode) insn).desc + ";"
					: ((MethodInsnNode) insn).owner + "." + ((MethodInsnNode) insn).name + ((MethodInsnNode) insn).desc + ";");
		return sb.toString();
	}
}
